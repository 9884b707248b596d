/*
 * Lets the user frame a chosen image inside a square crop box and returns a PNG of the framed
 * part. A transparent placeholder of the same size sits in the crop view, and the real image is
 * drawn by a second view through imageMatrix. An overlay sends touches to the crop view, whose
 * callbacks pan and zoom that matrix and record undo snapshots in the shared CropOperations
 * history. When the user confirms, the crop box is mapped back through the inverse matrix into
 * fractions of the image. The image is then decoded with those bounds on a background thread,
 * saved, and its path is returned as the result. Layout must finish before initImageLayout runs,
 * since it reads the container's size.
 */
package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.crop.CropOperations;
import com.velnoza.logomaker.bean.CropOperate;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.TouchPointView;
import com.edmodo.cropper.CropImageView;
import com.prilaren.googleanalysis.EventTracker;
import com.luck.picture.lib.PictureSelectorActivity;

public class CropBackgroundActivity extends AppCompatActivity {
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.cropDebugHint)
    TextView cropDebugHint;
    private String imagePath;
    private Uri imageUri;
    private int imageWidth;
    private int imageHeight;
    private float imageAspectRatio;
    /**
     * Image scaled to the displayed size. It is held until onDestroy recycles it.
     */
    private Bitmap bitmap;
    /**
     * Maps image-view-local coordinates to their on-screen position. Pan, zoom, undo and
     * adjustMatrix all edit this one matrix.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * Running product of the zoom factors. onImageScale keeps it at 1 or above, and the code
     * treats it as the matrix's x scale.
     */
    private float currentScale = 1;
    TouchPointView touchPointView;
    /**
     * Scratch buffers: posInBitmap is replaced by every getPosInBitmap call, and matrixValues
     * receives Matrix.getValues.
     */
    private float[] posInBitmap = new float[2];
    private float[] matrixValues = new float[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_bg);
        ButterKnife.bind(this);
        imagePath = getIntent().getStringExtra("imagePath");
        // On Android Q and later the extra is treated as a content Uri. A non-null imageUri then
        // chooses the Uri decoders both here at load and at save time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = Uri.parse(imagePath);
        }

        EventTracker.trackEvent("功能使用_导入背景_进入裁剪页", "2.2.5");

        // Overlay that forwards all touches to the crop view
        touchPointView = new TouchPointView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return cropImageView.onTouchEvent(event);
            }
        };

        // Deferred by 32 ms because initImageLayout reads container.getWidth() and getHeight(),
        // which are still zero before the first layout pass.
        cropImageView.postDelayed(this::initImageLayout, 32);

        // CropOperations.instance is shared, so entries left over from an earlier crop screen are
        // dropped before this one records its own.
        CropOperations.instance.clear();

        // The crop box is locked to a 1:1 ratio.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(1, 1);

        CropOperations.instance.listener = new CropOperations.OperateListener() {
            @Override
            public void onUndo(CropOperate operate) {
                // Restores both the crop box and the image matrix from the snapshot. The scale is
                // then read back so the zoom clamp in onImageScale works from the restored zoom.
                cropImageView.setCropRect(operate.croppedRect);
                imageMatrix.set(operate.matrix);
                imageMatrix.getValues(matrixValues);
                currentScale = matrixValues[Matrix.MSCALE_X];
                imageView.setImageMatrix(imageMatrix);
            }
        };

        cropImageView.cropListener = new CropImageView.OnCropListener() {
            @Override
            public void onImageMove(float moveX, float moveY) {
                // Expresses the crop box as fractions of the crop view's bitmap rect for the debug
                // hint. For example, a bitmap rect of (20,30)-(320,330) and a crop box of
                // (80,90)-(230,240) give a cut of (60,60)-(210,210) and bounds of 0.2, 0.2, 0.5,
                // 0.5.
                RectF cropRectF = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                RectF cutRect = new RectF(cropRectF);
                cutRect.left -= bitmapRect.left;
                cutRect.top -= bitmapRect.top;
                cutRect.right -= bitmapRect.left;
                cutRect.bottom -= bitmapRect.top;
                float bmWidth = bitmapRect.width();
                float bmHeight = bitmapRect.height();
                CropRatios.Bounds ratioRectF = new CropRatios.Bounds(cutRect.left / bmWidth, cutRect.top / bmHeight, cutRect.width() / bmWidth, cutRect.height() / bmHeight);
                cropDebugHint.setText(ratioRectF.toString() + " * " + cutRect.toShortString() + " * " + ratioRectF.toString());

                // The drag moves the image under a fixed crop box rather than moving the box.
                imageMatrix.postTranslate(moveX, moveY);
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onCropStart() {
                RectF cropRectF = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                // Records the state as each gesture starts so undo can return to it.
                CropOperations.instance.pushCrop(imageMatrix, cropRectF);
                RectF cutRect = new RectF(cropRectF);
                cutRect.left -= bitmapRect.left;
                cutRect.top -= bitmapRect.top;
                cutRect.right -= bitmapRect.left;
                cutRect.bottom -= bitmapRect.top;
                float bmWidth = bitmapRect.width();
                float bmHeight = bitmapRect.height();
                CropRatios.Bounds ratioRectF = new CropRatios.Bounds(cutRect.left / bmWidth, cutRect.top / bmHeight, cutRect.width() / bmWidth, cutRect.height() / bmHeight);
                cropDebugHint.setText(ratioRectF.toString() + " * " + cutRect.toShortString() + " * " + ratioRectF.toString());
            }

            @Override
            public void onCropEnd() {
                // Once the gesture ends, the image is shifted back so it covers the box again.
                adjustMatrix();
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onImageScale(float scaleFactor, PointF focusPoint) {
                // Zoom is kept at 1 or above. At exactly 1, any shrinking step is ignored.
                if (currentScale == 1 && scaleFactor < 1) {
                    return;
                }
                currentScale *= scaleFactor;
                // Overshoot case: with currentScale at 1.2 and a factor of 0.5, the product 0.6 is
                // clamped to 1. The matrix is then post-scaled by 1/1.2 about the origin, bringing
                // its x scale back to 1 and also scaling its translation.
                if (currentScale < 1) {
                    currentScale = 1;
                    imageMatrix.getValues(matrixValues);
                    imageMatrix.postScale(1 / matrixValues[Matrix.MSCALE_X], 1 / matrixValues[Matrix.MSCALE_X]);
                    return;
                }
                imageMatrix.postScale(scaleFactor, scaleFactor, focusPoint.x, focusPoint.y);
                imageView.setImageMatrix(imageMatrix);
            }
        };
    }

    private void initImageLayout() {
        // Guard for the case where the bound container reference is null.
        if (container == null) {
            return;
        }
        if (imageUri != null) {
            bitmap = BitmapUtils.decodeSampledUri(imageUri);
        } else {
            bitmap = BitmapUtils.decodeSampledFile(imagePath);
        }
        // The screen closes without a result when the image cannot be decoded.
        if (bitmap == null) {
            finish();
            return;
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight());
        container.addView(touchPointView, params);

        imageAspectRatio = (imageWidth * 1.0f / imageHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Subtracts 40dp in width and 60dp in height, which matches the 20dp and 30dp margins set
        // below. The image is then fitted inside this area with its ratio kept. For example, an
        // area of 1000x1400 (ratio about 0.71) and an image ratio of 2 take the else branch and
        // give 1000x500.
        int containerWidth = container.getWidth() - DisplayUtil.dipToPx(40);
        int containerHeight = container.getHeight() - DisplayUtil.dipToPx(60);
        float containerAspectRatio = containerWidth * 1.0f / containerHeight;
        if (containerAspectRatio > imageAspectRatio) {
            layoutParams.height = containerHeight;
            layoutParams.width = (int) (layoutParams.height * imageAspectRatio);
        } else {
            layoutParams.width = containerWidth;
            layoutParams.height = (int) (layoutParams.width / imageAspectRatio);
        }
        layoutParams.setMargins(DisplayUtil.dipToPx(20), DisplayUtil.dipToPx(30), DisplayUtil.dipToPx(20), DisplayUtil.dipToPx(30));
        // From here on, imageWidth and imageHeight hold the displayed size, not the source size.
        // That is what saveCroppedBitmap later passes to the decoders.
        imageWidth = layoutParams.width;
        imageHeight = layoutParams.height;
        imageView.setLayoutParams(layoutParams);
        // Both views share the same params, so the crop box and the image matrix use the same
        // coordinate frame.
        cropImageView.setLayoutParams(layoutParams);

        // The bitmap is resized to the view size, so image-view-local coordinates equal bitmap
        // pixels.
        bitmap = ImageUtil.zoomImage(bitmap, imageWidth, imageHeight);

        Log.e("CropBackgroundActivity", "onCreate: " + imageWidth + " " + imageHeight + " " + bitmap.getWidth() + " " + bitmap.getHeight());

        // Bitmap.createBitmap rejects a zero width or height, so a container that is still
        // unmeasured skips this step.
        if (imageWidth > 0 && imageHeight > 0) {
            // The crop view only gets a transparent placeholder; the image itself is drawn by imageView
            Bitmap emptyBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(emptyBitmap);
            canvas.drawColor(0x0);
            cropImageView.setImageBitmap(emptyBitmap);

            imageView.setImageBitmap(bitmap);
        }
    }

    // Moves the image back so that every corner of the crop box stays inside it
    private void adjustMatrix() {
        // Checks each corner of the box in turn. Each getPosInBitmap call uses the matrix as
        // already moved by the earlier corners. An overshoot in image-local pixels is multiplied
        // by currentScale to get screen pixels. For example, at scale 2 a top-left corner that
        // maps to x=-10 shifts the image by -20, so its left edge lands on the box.
        RectF cropRectF = cropImageView.getCroppedRect();
        Log.e("CropBackgroundActivity", "adjustMatrix: " + cropRectF);
        Log.e("CropBackgroundActivity", "adjustMatrix: " + imageMatrix);
        posInBitmap = getPosInBitmap(cropRectF.left, cropRectF.top);
        if (posInBitmap[0] < 0) {
            imageMatrix.postTranslate(posInBitmap[0] * currentScale, 0);
        }
        if (posInBitmap[1] < 0) {
            imageMatrix.postTranslate(0, posInBitmap[1] * currentScale);
        }
        posInBitmap = getPosInBitmap(cropRectF.left, cropRectF.bottom);
        if (posInBitmap[0] < 0) {
            imageMatrix.postTranslate(posInBitmap[0] * currentScale, 0);
        }
        if (posInBitmap[1] > imageView.getHeight()) {
            imageMatrix.postTranslate(0, (posInBitmap[1] - imageView.getHeight()) * currentScale);
        }
        posInBitmap = getPosInBitmap(cropRectF.right, cropRectF.top);
        if (posInBitmap[0] > imageView.getWidth()) {
            imageMatrix.postTranslate((posInBitmap[0] - imageView.getWidth()) * currentScale, 0);
        }
        if (posInBitmap[1] < 0) {
            imageMatrix.postTranslate(0, posInBitmap[1] * currentScale);
        }
        posInBitmap = getPosInBitmap(cropRectF.right, cropRectF.bottom);
        if (posInBitmap[0] > imageView.getWidth()) {
            imageMatrix.postTranslate((posInBitmap[0] - imageView.getWidth()) * currentScale, 0);
        }
        if (posInBitmap[1] > imageView.getHeight()) {
            imageMatrix.postTranslate(0, (posInBitmap[1] - imageView.getHeight()) * currentScale);
        }
    }

    /**
     * Inverts imageMatrix and maps the two given corners back to image-view-local coordinates.
     */
    public RectF mapRectToBitmap(float x, float y, float r, float b) {
        float[] pos = new float[2];
        float[] pos2 = new float[2];
        Matrix matrix = new Matrix();
        imageMatrix.invert(matrix);
        matrix.mapPoints(pos, new float[]{x, y});
        matrix.mapPoints(pos2, new float[]{r, b});
        return new RectF(pos[0], pos[1], pos2[0], pos2[1]);
    }

    /**
     * Returns a new array with the image-view-local point shown under screen position (x, y).
     * Values outside 0 to the view's width or height mean the point lies off the image.
     */
    public float[] getPosInBitmap(float x, float y) {
        float[] pos = new float[2];
        Matrix matrix = new Matrix();
        imageMatrix.invert(matrix);
        matrix.mapPoints(pos, new float[]{x, y});
        Log.e("CropBackgroundActivity", "getPosInBitmap: " + pos[0] + " " + pos[1]);
        return pos;
    }

    @OnClick({R.id.ivBack, R.id.ivUndo, R.id.ivDone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ivUndo:
                // Only undo is triggered here. The crop box and matrix are restored by the onUndo
                // listener installed in onCreate.
                CropOperations.instance.undo();
                break;
            case R.id.ivDone:
                applyCrop();
                break;
        }
    }

    private void applyCrop() {
        EventTracker.trackEvent("功能使用_导入背景_应用", "2.2.5");
        // Decoding and writing the file happen off the main thread. Only the result is posted back
        // to it.
        ThreadUtil.runInBackground(this::saveCroppedBitmap);
    }

    private void saveCroppedBitmap() {
        RectF cropRectF = cropImageView.getCroppedRect();
        RectF bmRect = cropImageView.getBitmapRect();
        // Example: a displayed image 500 wide at scale 2 with translation (-250,-250) and a crop
        // box of (100,100)-(300,300) maps to (175,175)-(275,275). With a bitmap rect 500 wide,
        // that gives bounds of 0.35, 0.35, 0.2, 0.2.
        RectF rectF = mapRectToBitmap(cropRectF.left, cropRectF.top, cropRectF.left + cropRectF.width(), cropRectF.top + cropRectF.height());
        float bmWidth = bmRect.width();
        float bmHeight = bmRect.height();
        CropRatios.Bounds bounds = new CropRatios.Bounds(rectF.left / bmWidth, rectF.top / bmHeight, rectF.width() / bmWidth, rectF.height() / bmHeight);
        Bitmap croppedBitmap;

        if (imageUri != null) {
            croppedBitmap = BitmapUtils.decodeCroppedUri(imageUri, imageWidth, imageHeight, bounds);
        } else {
            croppedBitmap = BitmapUtils.decodeCroppedFile(imagePath, imageWidth, imageHeight, bounds);
        }
        // If decoding fails, the method returns quietly: no file is written and the activity stays
        // open.
        if (croppedBitmap == null) {
            return;
        }
        String savePath = FileUtil.createTempImagePath();
        if (croppedBitmap.isRecycled()) {
            return;
        }
        ImageUtil.savePng(croppedBitmap, savePath);
        croppedBitmap.recycle();
        // croppedBitmap is recycled once the PNG is written. Only the path string crosses back to
        // the UI thread.
        ThreadUtil.runOnUiThread(() -> returnImagePath(savePath));
    }

    private void returnImagePath(String path) {
        // The Intent is used only as result data carrying the saved path under "imagePath"; it
        // does not start an activity.
        Intent intent = new Intent(this, PictureSelectorActivity.class);
        intent.putExtra("imagePath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is cleared before the bitmap is recycled, so it is not left holding a recycled
        // bitmap.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Empties the shared history so the next screen that uses CropOperations starts without
        // these snapshots.
        CropOperations.instance.clear();
    }
}
