package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.BgChangeEvent;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.util.ViewCapture;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StrokeTextView;
import com.velnoza.logomaker.view.sticker.BackgroundEditPanel;
import com.velnoza.logomaker.view.sticker.ColorPickerPanel;
import com.velnoza.logomaker.view.sticker.KeyboardInputPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel2;
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.EncryptShaderUtil;
import com.wang.avi.AVLoadingIndicatorView;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {

    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.mask)
    View mask;

    private Template template;
    private FrameLayout canvasLayout;
    private FrameLayout canvasContainer;
    private boolean isTemplateLoaded;

    private String logoKey;
    private ColorSelectPanel colorPicker;
    private int colorTarget;
    private StickerEditPanel2 albumAdjustPanel;
    private String currentStickerGroup;
    private String currentStickerName;

    private Bitmap snapshotBitmap;
    private Map<Integer, View> viewCache = new HashMap<>();
    private Map<Integer, Integer> idCache = new HashMap<>();
    private int editMode;

    private int backgroundColor = Color.parseColor("#ffffff");
    private String savedName;
    private StickerView stickerView;
    private List<StickerView> stickerViews = new ArrayList<>();
    private List<StickerView> textViews = new ArrayList<>();
    private StickerView textView;
    private MyImageView backgroundImage;

    private SavePanel maskHelper;
    private boolean hasChanges = false;
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private final ArrayList<BaseElement> textElements = new ArrayList<>();

    private String savedLabel;
    private boolean backgroundTransparent = true;

    CropOverlayView menuView;
    private com.google.android.gms.ads.doubleclick.PublisherInterstitialAd interstitialAd;
    public static int screenWidth;
    public static int screenHeight;
    public static float defaultStrokeWidth = 25;
    public static int canvasWidth = 1080;
    public static int canvasHeight = 1080;
    public static float designScale;
    public static float designScaleRatio;
    @BindView(R.id.bt_download) ImageView btDownload;
    private int delayMillis = 1000;
    public static int controlBarHeight;

    /**
     * With true, only the current sticker is selected, falling back to the text view. With false,
     * every sticker view is marked selected.
     */
    private void setAllSelected(boolean selected){
        if (selected){
            for (StickerView stickerView : stickerViews){
                stickerView.setSelect(false);
            }
            if (stickerView != null){
                stickerView.setSelect(true);
            } else if (textView != null){
                textView.setSelect(true);
            }
        } else {
            for (StickerView stickerView : stickerViews){
                stickerView.setSelect(true);
            }
        }
    }

    /**
     * Logs usage for the template (edit modes 0 and 3 only, when savedName is set) and for each
     * non-Album sticker, then shows the blocking mask and starts the export.
     */
    private void saveWork(boolean isTransparent, boolean isCircle) {
        if (editMode == 0 && !TextUtils.isEmpty(savedName)){
            int vipLevel = VipManager.getInstance().getTemplateVipLevel(template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_首页_" + savedName + "_" + logoKey + "_" + vipLevel + "_保存", "1.3");
        } else if (editMode == 3 && !TextUtils.isEmpty(savedName)){
            int vipLevel = VipManager.getInstance().getTemplateVipLevel(template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_一键制作_" + savedName + "_" + logoKey + "_" + vipLevel + "_保存", "1.3");
        }
        for (StickerView stickerView : stickerViews) {
            if (stickerView.getContentView() instanceof StickerImageView) {
                StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).sticker;
                if ("Album".equalsIgnoreCase(stickerElement.stickerGroup)) {
                    continue;
                }
                // Frame categories report their lock state under "frame" rather than "sticker".
                boolean frameCategory = ConfigManager.getInstance().isFrameCategory(stickerElement.stickerGroup);
                int vipLevel = ConfigManager.getInstance().getCategoryState("sticker", stickerElement.stickerGroup);
                if (frameCategory) {
                    vipLevel = ConfigManager.getInstance().getCategoryState("frame", stickerElement.stickerGroup);
                }
                EventTracker.logTypedEvent("资源使用情况", "logokita_贴纸_" + stickerElement.stickerGroup + "_" + stickerElement.stickerName + "_" + vipLevel + "_保存", "1.3");
            }
        }

        avi.smoothToShow();
        mask.setVisibility(View.VISIBLE);
        mask.bringToFront();
        ThreadUtil.runOnMainThread(() -> saveHdImage(isTransparent, isCircle));
    }

    /**
     * Rebuilds canvasLayout as flat bitmaps for export. Each text and sticker view is first
     * rendered to a fresh resultPath, and the old file is deleted first. The interactive views are
     * then replaced by static images placed at the saved constraints.
     */
    private void saveHdImage(boolean transparent, boolean isCircle) {
            for (StickerView stickerView : textViews) {
                StrokeTextView textView = (StrokeTextView) stickerView.getContentView();
                textView.syncTextToElement();

                FileUtil.deleteFile(textView.getTextElement().resultPath);
                textView.getTextElement().resultPath = FileUtil.createImagePath(template.templatePath, textView.getTextElement().resultPath);
                saveResultThumbnail(textView.getTextElement(), stickerView);

                stickerView.saveConstraints();
            }
            for (StickerView stickerView : stickerViews) {
                if (stickerView.getContentView() instanceof StickerImageView) {
                    StickerImageView imageView = (StickerImageView) stickerView.getContentView();

                    FileUtil.deleteFile(imageView.sticker.resultPath);
                    imageView.sticker.resultPath = FileUtil.createImagePath(template.templatePath, imageView.sticker.resultPath);
                    saveResultThumbnail(imageView.sticker, stickerView);
                }
                stickerView.saveConstraints();
            }
        // The background goes in before buildLayout so it stays the bottom child. Transparent
        // exports leave it out entirely.
        try {
            canvasLayout.removeAllViewsInLayout();
            if (!transparent) {
                addBackground();
            }
            buildLayout();

        } catch (OutOfMemoryError e) {
            Log.e("EditActivity", "saveHD: ");
            System.gc();
        }
        // The 500 ms delay lets the rebuilt views lay out and draw before they are captured.
        ThreadUtil.runInBackgroundDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the delay. Its views must not be
                // touched after destroy.
                if (isDestroyed()){
                    return;
                }
                try {
                    Bitmap bitmap = ViewCapture.captureView(canvasLayout);
                    if (bitmap == null) {
                        ToastUtils.showToast("image error");
                        avi.smoothToHide();
                        return;
                    }
                    // Encoding and file writing run in the background, so the capture thread is
                    // not blocked on disk I/O.
                    ThreadUtil.runInBackground(() -> encodeAndSave(transparent, bitmap, isCircle));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 编码并保存
             */
            private void encodeAndSave(boolean transparent, Bitmap bitmap, boolean isCircle) {
                FileUtil.ensureDir(FileUtil.imageDir);
                // The name starts with a .jpg suffix. A transparent export swaps it for .png, but
                // the circle branch writes PNG data to the .jpg path.
                String suffix = ".jpg";
                String outputPath = FileUtil.imageDir + "logokit_" + System.currentTimeMillis() + suffix;
                String savedPath;
                if (transparent) {
                    outputPath = outputPath.replace(suffix, ".png");
                    savedPath = ImageUtil.savePng(bitmap, outputPath);
                } else if (isCircle){
                    Bitmap circle = BitmapUtils.toCircle(bitmap);
                    savedPath = ImageUtil.savePng(circle, outputPath);
                    // The circle copy is a separate bitmap and is recycled here. The captured
                    // bitmap itself is recycled after the branch.
                    recycleBitmap(circle);
                } else {
                    savedPath = ImageUtil.saveJpeg(bitmap, outputPath);
                }
                // The bitmap is no longer used after encoding. savedPath tells finishSave whether
                // the write succeeded (null means failure).
                recycleBitmap(bitmap);
                ThreadUtil.runOnMainThread(this::hideSaveProgress);
                finishSave(transparent, outputPath, savedPath);
            }

            private void hideSaveProgress() {
                if (isDestroyed()){
                    return;
                }
                avi.smoothToHide();
                mask.setVisibility(View.GONE);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        }, 500);
    }

    private void buildLayout() {
        FrameLayout stickerLayout = new FrameLayout(this);
        FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        stickerLayout.setLayoutParams(params);
        stickerLayout.setBackgroundColor(Color.TRANSPARENT);
        canvasLayout.addView(stickerLayout);
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                if (stickerElement.constraints == null){
                    continue;
                }
                CropRatios.Bounds bounds = ScreenUtil.computeBounds(stickerElement.constraints, canvasWidth, canvasHeight);
                // computeBounds only supplies a Bounds object. All four fields are then
                // overwritten from the design-space constraints scaled by designScaleRatio, so the
                // canvas size passed in has no effect on the result.
                bounds.x = (int) (stickerElement.constraints.x * 1f * designScaleRatio);
                bounds.y = (int) (stickerElement.constraints.y * 1f * designScaleRatio);
                bounds.width = (int) (stickerElement.constraints.w * 1f * designScaleRatio);
                bounds.height = (int) (stickerElement.constraints.h * 1f * designScaleRatio);
                addStickerView((int) bounds.x, (int) bounds.y, (int) (bounds.width), (int) (bounds.height), stickerElement, stickerLayout);
            }
        }
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement textElement1 : template.textElements) {
                if (textElement1.constraints == null){
                    continue;
                }
                // Work on a copy so the fontSize scaling below does not build up on the template's
                // element each time the layout is rebuilt. resultPath is assigned explicitly
                // alongside the copy.
                TextElement textElement = new TextElement();
                textElement1.copy(textElement);
                textElement.resultPath = textElement1.resultPath;
                CropRatios.Bounds bounds = ScreenUtil.computeBounds(textElement1.constraints, canvasWidth, canvasHeight);
                bounds.x = (int) (textElement1.constraints.x * 1f * designScaleRatio);
                bounds.y = (int) (textElement1.constraints.y * 1f * designScaleRatio);
                bounds.width = (int) (textElement1.constraints.w * 1f * designScaleRatio);
                bounds.height = (int) (textElement1.constraints.h * 1f * designScaleRatio);
                // Font size is scaled by designScale, while position and size use
                // designScaleRatio.
                textElement.fontSize *= designScale;
                addTextView((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height, textElement, stickerLayout);
            }
        }
        // Re-adds the children in level order. viewCache is keyed by slot index here, not by view
        // id, so it is cleared before use.
        if (stickerLayout.getChildCount() > 0) {
            viewCache.clear();
            // 按元素 level 重新排序，冲突时顺延到下一个空位
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                View view = stickerLayout.getChildAt(i);
                int level = -1;
                if (view != null) {
                    if (view instanceof StickerImageView) {
                        level = ((StickerImageView) view).sticker.level;
                    } else if (view instanceof MyImageView){
                        level = ((MyImageView) view).getElement().level;
                    }
                    // Resolve level clashes: any level already taken, negative, or past the last
                    // child index moves up one slot, and stepping past the last index wraps to 0.
                    // With 3 children and levels {2, 2, 5}, the first view gets 2, the second
                    // wraps to 0, and the third goes 5 → 0 (taken) → 1. The loop ends because the
                    // number of distinct slots equals the child count.
                    while (viewCache.containsKey(level) || level >= stickerLayout.getChildCount() || level < 0){
                        if (level >= stickerLayout.getChildCount() - 1){
                            level = 0;
                        } else {
                            level ++;
                        }
                    }
                    viewCache.put(level, view);
                }
            }
            // Take the count before removeAllViews, because afterwards getChildCount() returns 0
            // and the re-add loop would not run.
            int childs = stickerLayout.getChildCount();
            stickerLayout.removeAllViews();
            for (int i = 0; i < childs; i ++){
                if (viewCache.get(i) != null){
                    stickerLayout.addView(viewCache.get(i));
                }
            }
        }
    }

    private void addTextView(int x, int y, int width, int height, TextElement element, FrameLayout stickerLayout) {
        // Elements with zero or negative size are skipped, so they have no level and are absent
        // from the rebuilt canvas.
        if (width <= 0 || height <= 0){
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledFile(element.resultPath);
        MyImageView imageView = new MyImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setElement(element);
        FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setX(x);
        imageView.setY(y);
        imageView.setRotation(element.roration);
        stickerLayout.addView(imageView);
        // A level of -1 means unassigned. The view's insertion index becomes its level, and this
        // is written back onto the element itself.
        if (element.level == -1) {
            element.level = stickerLayout.indexOfChild(imageView);
        }

    }

    private void addStickerView(int x, int y, int width, int height, StickerElement stickerElement, FrameLayout stickerLayout) {
        if (width <= 0 || height <= 0){
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledFile(stickerElement.resultPath);
        MyImageView imageView = new MyImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setElement(stickerElement);
        FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setX(x);
        imageView.setY(y);
        imageView.setRotation(stickerElement.roration);
        stickerLayout.addView(imageView);
        // Same rule as addTextView: an unset level (-1) takes the insertion index and is kept on
        // the element.
        if (stickerElement.level == -1) {
            stickerElement.level = stickerLayout.indexOfChild(imageView);
        }
    }

    private void addBackground() {
        ImageView bg = new ImageView(this);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        bg.setLayoutParams(params);
        if (template.backgroundType == 105) {
            // The bitmap is decoded at canvasWidth for both dimensions, which assumes a square
            // canvas.
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(template.background, canvasWidth, canvasWidth);
            bg.setImageBitmap(bitmap);
        } else if (template.backgroundType == 107){
            // Asset backgrounds are tried first. If that fails, the downloaded file is used, and
            // if both fail the view is left empty.
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
            if (bitmap == null){
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(template.background).getPath());
            }
            if (bitmap != null) {
                bg.setImageBitmap(bitmap);
            }
        } else {
            bg.setBackgroundColor(template.backgroundColor);
        }
        canvasLayout.addView(bg);
    }

    private void finishSave(boolean transparent, String path, String savedPath) {
        if (savedPath != null) {
            // The counter goes up only on a successful save, and the new value decides whether an
            // interstitial is shown.
            int freeCount = PreferenceStore.getInstance().getSaveFreeCount();
            freeCount++;
            PreferenceStore.getInstance().setSaveFreeCount(freeCount);
            Log.e("EditActivity", "2: " + System.currentTimeMillis());
            int finalFreeCount = freeCount;
            ThreadUtil.runInBackgroundDelayed(() -> onSaveDone(path, transparent, finalFreeCount), 500);
        } else {
            ThreadUtil.runOnMainThread(this::onSaveFail);
        }
    }

    private void onSaveDone(String outputPath, boolean isTransparent, int freeCount) {
        if (isDestroyed()){
            return;
        }
        EventBus.getDefault().post(new UpdateMyWorkEvent());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(outputPath));
        intent.setData(uri);
        sendBroadcast(intent);

        // On API 29 and above the file is also copied into the gallery. Failures here are ignored,
        // so the save still counts as done.
        if (Build.VERSION.SDK_INT >= 29){
            try {
                FileUtil.saveToGallery(new File(outputPath), isTransparent);
            } catch (Exception e){

            }
        }


        Log.e("EditActivity", "onSaveDone: " + System.currentTimeMillis());
        if (!isDestroyed() && btDownload != null) {
            btDownload.setEnabled(true);
        }

        // These fields carry the path and PNG flag to openResultActivity, which may run now or
        // after the ad. isTemplateLoaded holds the PNG flag here.
        savedLabel = outputPath;
        isTemplateLoaded = isTransparent;
        if (!showInterstitialIfDue(freeCount)) {
            openResultActivity();
        }
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void onSaveFail() {

        if (btDownload != null) {
            btDownload.setEnabled(true);
        }
        ToastUtils.showToastLong("save fail");
    }

    private boolean showInterstitialIfDue(int freeCount) {
        if (VipManager.getInstance().isVipUser()){
            return false;
        }
        // For non-VIP users an interstitial shows on every even save from the fourth on: 4, 6, 8…
        // Counts of 1–3 and odd counts skip it.
        if (freeCount < 4 || freeCount % 2 != 0) {
            return false;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        // If the ad is not ready, the caller falls through to the result screen, so the save flow
        // always continues.
        Log.e("TAG", "The interstitial wasn't loaded yet.");
        return false;
    }

    private void openResultActivity() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("imagePath", savedLabel);
        intent.putExtra("isPng", isTemplateLoaded);
        startActivity(intent);
    }

    @Override
    public void onColorPreview(int color) {
        hasChanges = true;
        // Color 110 is the background. Choosing white counts as a transparent background, and any
        // other color makes it opaque. The background becomes a plain color (type 106) and any
        // image is cleared.
        if (colorTarget == 110) { //背景颜色
            backgroundColor = color;
            if (backgroundColor != Color.WHITE) {
                backgroundTransparent = false;
            } else {
                backgroundTransparent = true;
            }
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);
            template.backgroundType = 106;
            template.backgroundColor = color;
            EventBus.getDefault().post(new BgChangeEvent());
        } else if (colorTarget == 111) { //文字颜色
            if (textView != null) {
                ((StrokeTextView) textView.getContentView()).getTextElement().textType = 0;
                ((StrokeTextView) textView.getContentView()).getTextElement().materialGroup = "Color";
                ((StrokeTextView) textView.getContentView()).setTextColor(color);
            }
        } else if (colorTarget == 113) { // 描边颜色
            if (textView != null) {
                ((StrokeTextView) textView.getContentView()).setStrokeColor(color);
            }
        } else if (colorTarget == 114) { // 阴影颜色
            if (textView != null) {
                ((StrokeTextView) textView.getContentView()).setShadowColor(color);
            }
        } else if (colorTarget == 112) { // 贴纸颜色
            if (stickerView != null) {
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = color;
                ((StickerImageView) stickerView.getContentView()).sticker.type = 200;
                ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
                ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = "Color";
                ((StickerImageView) stickerView.getContentView()).invalidate();
                refreshStickerImage();
            }
        }
        // The old snapshot is recycled before a new capture replaces it, so only one canvas copy
        // is held.
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()){
            snapshotBitmap.recycle();
        }
        snapshotBitmap = ViewCapture.captureViewCopy(canvasContainer);
    }

    @Override
    public void onColorConfirmed2(int color) {
        // Leaves picker mode: mode 1 and a cleared picker restore the normal sub-operation buttons
        // before the color is applied.
        SubOperateHelper.instance.setMode(1);
        SubOperateHelper.instance.clearPicker();
        refreshSubOperateButtons();

        setBusy(true);
        onHeightChanged(controlBarHeight);
        if (colorPicker != null){
            colorPicker.setColorAndNotify(color);
        }
        onColorPreview(color);
        if (stickerView != null){
            refreshStickerImage();
        }
        if (textView != null){
            refreshTextImage();
        }
    }

    @Override
    public void onColorApplied(int color, int pendingFakeTab) {
        // Tab 3 is background, 5 is stroke, 4 is shadow. An undo step is recorded only when the
        // color actually changed.
        if (pendingFakeTab == 3){
            OperateBackgroundBean dst = new OperateBackgroundBean(template.backgroundType, color, template.backgroundLock, template.background, template.backgroundGroup);
            OperateBackgroundBean src = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
            if (src.type == dst.type && src.color == dst.color){
                return;
            }
            SubOperateHelper.instance.doBackground(dst, src);
        } else if (pendingFakeTab == 5){
            // Tabs 5 and 4 expect a selected text view. The text element index is the undo key.
            int srcColor = ((StrokeTextView) textView.getContentView()).getTextElement().outlineColor;
            if (color == srcColor){
                return;
            }
            SubOperateHelper.instance.doStrokeColor(((StrokeTextView) textView.getContentView()).getTextElement().index, color, srcColor);
        } else if (pendingFakeTab == 4){
            int srcColor = ((StrokeTextView) textView.getContentView()).getTextElement().shadowColor;
            if (color == srcColor){
                return;
            }
            SubOperateHelper.instance.doShadowColor(((StrokeTextView) textView.getContentView()).getTextElement().index, color, srcColor);
        }
    }

    @Override
    public void onBackgroundColorApplied(BackgroundBean backgroundBean) {
        // The new background is built in src and the current one in dst, and they are passed to
        // doBackground in that order. Album backgrounds are type 105 and the rest are 107.
        OperateBackgroundBean src = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, !backgroundBean.free, backgroundBean.name, backgroundBean.group);
        if ("album".equalsIgnoreCase(backgroundBean.group)){
            src.type = 105;
        } else {
            src.type = 107;
        }
        OperateBackgroundBean dst = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
        // Only type and color are compared, so switching between two images of the same type
        // returns early.
        if (dst.type == src.type && dst.color == src.color){
            return;
        }
        SubOperateHelper.instance.doBackground(src, dst);
    }
    /**
     * Reused buffer holding the four corners as x,y pairs. Not safe for concurrent calls.
     */
    float[] boundsPoints = new float[8];
    /**
     * Returns the centre of the view's rotated and scaled bounding box in parent coordinates, or
     * (0, 0) for a null view. The box is clamped toward the screen so a view hanging off one edge
     * still gives a centre near the visible part.
     */
    private float[] getViewCenter(StickerView stickerView){
        float[] point = new float[2];
        if (stickerView == null){
            return point;
        }
        float minX;
        float maxX;
        float minY;
        float maxY;
        float rightX = screenWidth;
        float bottomY = screenHeight;
        boundsPoints[0] = 0f;
        boundsPoints[1] = 0f;

        boundsPoints[2] = 0;
        boundsPoints[3] = stickerView.getHeight();

        boundsPoints[4] = stickerView.getWidth();
        boundsPoints[5] = 0;

        boundsPoints[6] = stickerView.getWidth();
        boundsPoints[7] = stickerView.getHeight();

        // Maps the corners through the view's own transform, so rotation and scale change the box
        // but translation is not included.
        stickerView.getMatrix().mapPoints(boundsPoints);
        minX = Math.min(Math.min(Math.min(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
        minY = Math.min(Math.min(Math.min(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);
        maxX = Math.max(Math.max(Math.max(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
        maxY = Math.max(Math.max(Math.max(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);

        minX = Math.min(rightX, minX);
        minY = Math.min(bottomY, minY);
        maxX = Math.max(0, maxX);
        maxY = Math.max(0, maxY);

        point[0] = (minX + maxX) / 2;
        point[1] = (minY + maxY) / 2;
        return point;
    }
}
