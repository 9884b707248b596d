package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for what the app's changed copy of the picture selector added to the served
 * io.github.lucksiege:pictureselector 2.7.3: the served gallery (PictureSelectorActivity, kept as
 * it is) picks the photo; this subclass then hands it to the app's crop screen and gives the crop
 * back to the caller as the picker's own result, so the caller reads it with
 * PictureSelector.obtainMultipleResult (the cropped PNG as the one LocalMedia) and the extra
 * "aspect" (width / height of the crop; absent for a background crop).
 * The crop screen follows the config's selectionMode, as the changed picker did: 0 crops a
 * background (square, CropBackgroundActivity), any other value an icon (CropActivity).
 * Start it with the model built as usual, in place of the model's forResult:
 * <pre>
 * PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()) ... .selectionMode(mode);
 * PictureCropSelectorActivity.forResult(activity, requestCode);
 * </pre>
 * The served picker needs an image engine for its thumbnails; one on Glide is set when none is.
 */
public class PictureCropSelectorActivity extends PictureSelectorActivity {

    private static final int REQUEST_CROP = 5013;
    private static final String CROP_BACKGROUND_ACTIVITY = "com.velnoza.logomaker.activity.CropBackgroundActivity";
    private static final String CROP_ACTIVITY = "com.velnoza.logomaker.activity.CropActivity";

    /** Opens the gallery configured by the last PictureSelector model, for a result to activity. */
    public static void forResult(Activity activity, int requestCode) {
        if (PictureSelectionConfig.imageEngine == null) {
            PictureSelectionConfig.imageEngine = new GlideImageEngine();
        }
        activity.startActivityForResult(new Intent(activity, PictureCropSelectorActivity.class), requestCode);
    }

    /** The photo is picked: crop it before anything goes back. */
    @Override
    protected void onResult(List<LocalMedia> images) {
        if (images == null || images.isEmpty()) {
            super.onResult(images);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, config.selectionMode == 0 ? CROP_BACKGROUND_ACTIVITY : CROP_ACTIVITY);
        // a content URI from Android Q on, a file path before: what the crop screens read
        intent.putExtra("imagePath", images.get(0).getPath());
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // a crop left with Back keeps the gallery open for another pick
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        LocalMedia cropped = new LocalMedia();
        cropped.setPath(data.getStringExtra("imagePath"));
        cropped.setRealPath(cropped.getPath());
        cropped.setMimeType(PictureMimeType.ofPNG());
        cropped.setChooseModel(PictureMimeType.ofImage());
        List<LocalMedia> result = new ArrayList<>();
        result.add(cropped);
        Intent intent = PictureSelector.putIntentResult(result);
        if (data.hasExtra("aspect")) {
            intent.putExtra("aspect", data.getFloatExtra("aspect", 0f));
        }
        setResult(RESULT_OK, intent);
        exit();
    }

    /** Thumbnails and previews of the served picker, loaded with Glide. */
    private static class GlideImageEngine implements ImageEngine {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    }
}
