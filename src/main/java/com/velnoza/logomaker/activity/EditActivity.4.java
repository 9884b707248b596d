package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ViewCapture;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.sticker.BackgroundEditPanel;
import com.velnoza.logomaker.view.sticker.ColorPickerPanel;
import com.velnoza.logomaker.view.sticker.KeyboardInputPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel2;
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickersLayout;
import com.velnoza.logomaker.view.StrokeTextView;
import com.velnoza.logomaker.view.CropOverlayView;
import com.prilaren.utils.EncryptShaderUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity
        implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {
    public static int screenWidth;
    public static int screenHeight;
    public static float designScale;
    public static int controlBarHeight;
    private FrameLayout canvasContainer;
    private StickersLayout contentContainer;

    private MyImageView backgroundImage;
    private String logoKey;
    private Template template;
    private boolean isEdited;
    private StickerView stickerView;
    private StickerView textView;
    private BackgroundEditPanel backgroundPanel;
    private ColorPickerPanel colorPickerPanel;
    private ColorSelectPanel colorPicker;
    private TextEditPanel adjustPanel;
    private KeyboardInputPanel colorPanel;
    private StickerEditPanel stickerPanel;
    private StickerEditPanel2 albumAdjustPanel;
    private StickerFilterPanel activeTextLayer;

    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    CropOverlayView menuView;
    private LayerListAdapter layerAdapter;
    @BindView(R.id.rvListLayers)
    RecyclerView rvListLayers;
    private int containerHeight;

    private Map<Integer, View> viewCache = new HashMap<>();
    private int backgroundColor = Color.parseColor("#ffffff");
    private List<StickerView> elementViews = new ArrayList<>();
    private List<StickerView> textViews = new ArrayList<>();
    private List<StickerView> redoTextList = new ArrayList<>();
    private int elementIndexCounter = 0;
    private List<BaseElement> layerElements = new ArrayList<>();
    private boolean backgroundTransparent = true;

    /**
     * Assembles the canvas from the template file "logo<logoKey>.json". If the file doesn't load,
     * an empty Template is used and no background or elements are added.
     */
    private void loadTemplate() {
        String path = "logo" + logoKey + ".json";
        template = ConfigManager.getInstance().loadLogoTemplate(path);
        if (template == null) {
            template = new Template();
        } else {
            template.templatePath = FileUtil.getProjectPath(template.templatePath);
            // Read before any element is scaled, because scaleElementConstraints uses it to choose
            // the vertical offset.
            isEdited = template.isNewTemplate;
            applyBackground();

            if (template.stickerElements != null && template.stickerElements.size() > 0) {
                for (StickerElement ele : template.stickerElements) {
                    boolean alignBottom = ConfigManager.getInstance().isFrameCategory(ele.stickerName);
                    // Elements without constraints are skipped entirely: they get no index, no
                    // view and no layer entry.
                    if (ele.constraints == null) continue;
                    scaleElementConstraints(ele);
                    // The index is assigned here, so addStickerElement sees a non-zero index and
                    // does not increment the counter a second time.
                    this.elementIndexCounter++;
                    ele.index = this.elementIndexCounter;
                    // Cleared first so a stale eraser path from the saved template is never
                    // reused. A mask is applied only when a mask image is named.
                    ele.eraserPath = null;

                    if (!TextUtils.isEmpty(ele.maskImageName)) {
                        ele.eraserPath = ResManager.getInstance().getMaskImageFile(ele.maskImageName).getPath();
                    }

                    // Passing false for equipLayout keeps loaded stickers unselected, with no
                    // border or icons.
                    addStickerElement(
                            ele.constraints.x,
                            ele.constraints.y,
                            ele.constraints.w,
                            ele.constraints.h,
                            ele,
                            false,
                            alignBottom);
                }
            }

            if (template.textElements != null && template.textElements.size() > 0) {
                for (TextElement ele : template.textElements) {
                    if (ele.constraints == null) continue;
                    scaleElementConstraints(ele);
                    this.elementIndexCounter++;
                    ele.eraserPath = null;

                    if (!TextUtils.isEmpty(ele.maskImageName)) {
                        ele.eraserPath = ResManager.getInstance().getMaskImageFile(ele.maskImageName).getPath();
                    }
                    ele.index = this.elementIndexCounter;
                    // Font size uses the same editScale / designScale factor as the constraints,
                    // so text keeps its proportion to its box. For example, with editScale 2 and
                    // designScale 1, size 20 becomes 40.
                    ele.fontSize = ele.fontSize * template.editScale / designScale;
                    addTextElement(
                            ele.constraints.x,
                            ele.constraints.y,
                            ele.constraints.w,
                            ele.constraints.h,
                            ele,
                            false);
                }
            }
        }
    }

    // Scales the template's constraints to the current canvas and shifts them vertically
    // by half the difference between the template height and the screen width.
    private void scaleElementConstraints(BaseElement element) {
        // For example, on a 1080 x 1920 screen with editScale 2 and designScale 1, w = 100 becomes
        // 200. For a template that is not yet edited, tmpHeight is 1920 * 16 / 9 ≈ 3413, so y
        // moves up by about 1167. For an edited template the shift is (1920 - 1080) / 2 = 420.
        float tmpWidth = screenWidth;
        float tmpHeight = screenHeight * 16.0f / 9.0f;
        if (isEdited) {
            tmpHeight = screenHeight;
        }
        // The int casts truncate toward zero, so each scaled value can lose up to one pixel.
        element.constraints.w = (int) (element.constraints.w * 1.0f * template.editScale / designScale);
        element.constraints.h = (int) (element.constraints.h * 1.0f * template.editScale / designScale);
        element.constraints.x = (int) (element.constraints.x * 1.0f * template.editScale / designScale);
        element.constraints.y = (int) ((element.constraints.y * 1.0f * template.editScale / designScale) - ((tmpHeight - tmpWidth) / 2.0f));
    }

    private void applyBackground() {
        if (template.backgroundType == 105) {//图片背景
            backgroundTransparent = false;
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight);
            backgroundImage.setImageBitmap(bitmap);

        } else if (template.backgroundType == 106) {//纯色
            backgroundColor = template.backgroundColor;
            // A color of -1 leaves the background transparent. Note that -1 is also the int value
            // of opaque white. Any other value makes the background opaque.
            if (backgroundColor != -1) {
                backgroundTransparent = false;
            } else {
                backgroundTransparent = true;
            }
            // The image is cleared so a previous picture background doesn't cover the color.
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);
        } else if (template.backgroundType == 107) {
            backgroundTransparent = false;

            // Looks in bundled assets first, then falls back to the downloaded resource file. If
            // both fail, the previous background image stays in place.
            Bitmap bm = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
            if (bm == null) {
                bm = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(template.background).getPath());
            }

            if (bm != null) {
                bm = ImageUtil.zoomImage(bm, screenWidth, screenHeight);
                backgroundImage.setImageBitmap(bm);
            }
        }
    }

    /**
     * Convenience overload that always reorders layers when a new level is assigned.
     */
    private StickerView addStickerElement(int x, int y, int width, int height, StickerElement ele, boolean equipLayout, boolean alignBottom) {
        return addStickerElement(x, y, width, height, ele, equipLayout, alignBottom, false);
    }

    private StickerView addStickerElement(int x, int y, int width, int height, StickerElement ele, boolean equipLayout, boolean alignBottom,
            boolean skipReorder) {
        // Only elements with index 0 get a new index. Elements that already have one keep it,
        // which preserves the ids that SubOperateHelper records refer to.
        if (ele.index == 0) {
            this.elementIndexCounter++;
            ele.index = this.elementIndexCounter;
        }
        Log.e("EditActivity", "createStickerElement: " + width + " " + height);
        StickerView stickerLayout = new StickerView(this, 1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        stickerLayout.setLayoutParams(layoutParams);
        stickerLayout.setX(x);
        stickerLayout.setY(y);
        stickerLayout.setRotation(ele.roration);
        stickerLayout.setShowBorderAndIcon(true);
        stickerLayout.setOperationListener(this);
        Bitmap bm = null;

        if ("Album".equalsIgnoreCase(ele.stickerGroup)) {
            // Album stickers are loaded from a file path, and the .png extension is written back
            // into the element so later saves use the same name.
            ele.stickerName = ele.stickerName.replace(".webp", ".png");
            bm = BitmapUtils.decodeSampledFile(ele.stickerName);
        } else {
            bm = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + ele.stickerName);
            if (bm == null) {
                bm = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(ele.stickerName).getPath());
            }
        }

        Bitmap materialBm = null;
        if (ele.type == 201 && ele.materialName != null) {
            materialBm = EncryptShaderUtil.instance.getImageFromAsset("materail/" + ele.materialName);
            if (materialBm == null) {
                materialBm = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(ele.materialName).getPath());
            }

            // The material is scaled to the sticker size minus 20dp. For example, a 300 x 200 px
            // view at density 1 gives a 280 x 180 material.
            if (materialBm != null) {
                int mw = width - (int) ScreenUtil.dpToPx(20.0f);
                int mh = height - (int) ScreenUtil.dpToPx(20.0f);
                materialBm = ImageUtil.zoomImage(materialBm, mw, mh);
            }
        }

        Bitmap maskBm = null;
        // The mask is decoded only when the file still exists. Otherwise maskBm stays null and the
        // sticker draws unmasked.
        if (!TextUtils.isEmpty(ele.eraserPath) && FileUtil.fileExists(ele.eraserPath)) {
            maskBm = BitmapUtils.decodeSampledFile(ele.eraserPath);
        }

        StickerImageView stickerImageView = new StickerImageView(this, bm, materialBm, maskBm);
        stickerImageView.sticker = ele;
        stickerImageView.setAlpha(ele.alpha);
        stickerLayout.addContentView(stickerImageView);

        this.elementViews.add(stickerLayout);
        // Inserting at position 0 keeps the newest element at the top of the layer list, matching
        // the level-descending order used in reorderLayers.
        this.layerElements.add(0, ele);
        this.contentContainer.addView(stickerLayout);
        // A level of -1 marks an element with no saved stacking order. It takes its child index
        // and may be moved below other layers. Elements that already have a level keep their
        // position.
        if (ele.level == -1) {
            ele.level = this.contentContainer.indexOfChild(stickerLayout);
            if (!skipReorder) reorderLayers(alignBottom);
        }

        ele.imagePath = FileUtil.createImagePath(this.template.templatePath, ele.imagePath);
        StickerImageView finalStickerImageView = stickerImageView;
        // Delayed so the view is laid out before its thumbnail is captured and the layer list is
        // refreshed.
        canvasContainer.postDelayed(() -> onStickerLayerReady(ele, finalStickerImageView, equipLayout), 200L);

        // Non-frame stickers are recorded here so a later frame sticker, reordered with
        // alignBottom, is placed beneath them too.
        if (!alignBottom) this.redoTextList.add(stickerLayout);
        stickerLayout.setShowBorderAndIcon(equipLayout);
        if (equipLayout) {
            this.stickerView = stickerLayout;
        }

        // Type 0 marks a sticker in the position records. Text layers use 1.
        bindTouchCallback(stickerLayout, ele.index, 0);
        return stickerLayout;
    }

    private void onStickerLayerReady(StickerElement ele, StickerImageView stickerImageView, boolean equipLayout) {
        saveLayerThumbnail(ele, stickerImageView);
        if (layerAdapter != null && rvListLayers != null) {
            // Each layer row takes 70dp plus 30dp of padding, capped at containerHeight. For
            // example, at density 1, three layers need 240px.
            int totalHeight = DisplayUtil.dipToPx(70.0f) * layerElements.size() + DisplayUtil.dipToPx(30.0f);
            ViewGroup.LayoutParams params = rvListLayers.getLayoutParams();
            params.height = Math.min(totalHeight, this.containerHeight);
            rvListLayers.setLayoutParams(params);

            if (equipLayout) {
                layerAdapter.setSelectedElement(ele);
            }

            layerAdapter.refresh();
            rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
        }
    }

    /**
     * Records the view's position on touch down and again on touch up, and hands both to
     * SubOperateHelper so the move can be tracked per element index.
     */
    private void bindTouchCallback(StickerView view, int index, int type) {
        view.setTouchCallback(new StickerView.TouchCallback() {
            private OperatePositionBean downPosition;

            @Override
            public void onTouchDown() {
                downPosition = new OperatePositionBean(view);
            }

            @Override
            public void onTouchUp() {
                Log.e("EditActivity", "onTouchUp: " + downPosition.x + " " + view.getX());
                OperatePositionBean x = new OperatePositionBean(view);
                SubOperateHelper.instance.doPosition(index, type, downPosition, x);
            }
        });
    }

    // Finds the first layer from the top that is not excluded and brings every layer above it to the front.
    private void reorderLayers(boolean alignBottom) {
        int startIndex = -1;
        // Starts at childCount - 2 to skip the child just added, which is always last. The first
        // qualifying StickerView found below it decides the insertion point.
        for (int i = this.contentContainer.getChildCount() - 2; i >= 0; i--) {
            View child = this.contentContainer.getChildAt(i);
            if ((child instanceof StickerView)) {
                StickerView layout = (StickerView) child;
                if (alignBottom) {
                    if (!textViews.contains(layout) && !this.redoTextList.contains(layout)) {
                        startIndex = i + 1;
                        break;
                    }
                } else if (!textViews.contains(layout)) {
                    startIndex = i + 1;
                    break;
                }
                // Reached only when a StickerView is excluded. Falling back to 0 means that if
                // every layer is excluded, the new view drops to the bottom.
                startIndex = 0;
            }
        }
        if (startIndex != -1) {
            // Snapshots the children by index, because bringChildToFront reorders the container
            // while the loop runs.
            this.viewCache.clear();

            for (int i = 0; i < this.contentContainer.getChildCount(); i++) {
                this.viewCache.put(i, this.contentContainer.getChildAt(i));
            }

            // Stops before the last child. Bringing everything from startIndex up to the front
            // leaves the new view directly above the chosen layer.
            for (int i = startIndex; i < this.contentContainer.getChildCount() - 1; i++) {
                this.contentContainer.bringChildToFront(this.viewCache.get(i));
            }

            updateElementLevels();

            if (layerAdapter != null && layerElements != null) {
                // Sorted by level in descending order so the topmost layer is listed first.
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        BaseElement e1 = (BaseElement) o1;
                        BaseElement e2 = (BaseElement) o2;
                        return compareByLevel(e1, e2);
                    }

                    public int compareByLevel(BaseElement o1, BaseElement o2) {
                        return o2.level - o1.level;
                    }
                });
                layerAdapter.setLayers(layerElements);
            }
        }
    }

    /**
     * Capture failures are only logged, so a missing thumbnail never interrupts editing.
     */
    private void saveLayerThumbnail(BaseElement element, final View view) {
        if (view == null) return;
        try {
            final Bitmap bitmap = ViewCapture.capture(view);
            ImageUtil.savePng(bitmap, element.imagePath);
            this.recycleBitmap(bitmap);
        } catch (Exception e) {
            Log.e("EditActivity", "saveLayerThumbnail: " + e);
        }
    }

    private void saveResultThumbnail(BaseElement ele, final View view) {
        if (view == null) return;
        try {
            final Bitmap bitmap = ViewCapture.capture(view);

            ImageUtil.savePng(bitmap, ele.resultPath);
            this.recycleBitmap(bitmap);
        } catch (Exception e) {
            Log.e("EditActivity", "saveLayerThumbnail: " + e);
        }
    }

    private StickerView addTextElement(int x, int y, int w, int h, TextElement ele, boolean b) {
        if (ele.index == 0) {
            this.elementIndexCounter++;
            ele.index = this.elementIndexCounter;
        }

        // Type 2 marks a text container. Stickers use 1.
        StickerView stickerLayout = new StickerView(this, 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        stickerLayout.setLayoutParams(layoutParams);

        stickerLayout.setX(x);
        stickerLayout.setY(y);
        stickerLayout.setRotation(ele.roration);
        stickerLayout.setShowBorderAndIcon(b);
        stickerLayout.setOperationListener(this);
        StrokeTextView strokeTextView = new StrokeTextView(this);
        strokeTextView.setElement(ele);
        strokeTextView.setAlpha(ele.alpha);

        stickerLayout.addContentView(strokeTextView);
        ele.imagePath = FileUtil.createImagePath(this.template.templatePath, ele.imagePath);
        // Text sizing runs after 100ms, before the 200ms thumbnail capture, so the saved image
        // reflects the adjusted size.
        scheduleTextImage(strokeTextView, stickerLayout);

        this.textViews.add(stickerLayout);
        this.elementViews.add(stickerLayout);
        this.layerElements.add(0, ele);
        StrokeTextView finalStrokeTextView3 = strokeTextView;

        canvasContainer.postDelayed(() -> onTextLayerReady(ele, finalStrokeTextView3, b), 200L);

        this.contentContainer.addView(stickerLayout);
        // Unlike stickers, text layers are never reordered. They stay on top in the order they
        // were added.
        if (ele.level == -1) {
            ele.level = this.contentContainer.indexOfChild(stickerLayout);
        }

        // Type 1 marks a text element in the position records.
        bindTouchCallback(stickerLayout, ele.index, 1);
        return stickerLayout;
    }

    private void onTextLayerReady(TextElement ele, StrokeTextView strokeTextView, boolean b) {
        saveLayerThumbnail(ele, strokeTextView);

        if (layerAdapter != null && rvListLayers != null) {
            int totalHeight = DisplayUtil.dipToPx(70.0f) * layerElements.size() + DisplayUtil.dipToPx(30.0f);
            ViewGroup.LayoutParams params = rvListLayers.getLayoutParams();
            params.height = Math.min(totalHeight, this.containerHeight);
            rvListLayers.setLayoutParams(params);

            if (b) {
                layerAdapter.setSelectedElement(ele);
            }

            layerAdapter.refresh();
            rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
        }
    }

    private void scheduleTextImage(StrokeTextView textView, StickerView stickerView) {
        canvasContainer.postDelayed(() -> EditActivity.renderTextImage(textView), 100L);
    }

    private static void renderTextImage(StrokeTextView strokeTextView) {
        if (strokeTextView != null) {
            strokeTextView.adjustTextSize();
        }
    }

    private boolean tryDeselectAll() {
        return this.deselectAllIfAllowed(true);
    }

    /**
     * Closes the open panels in a fixed order. If any panel refuses to hide, the method returns
     * false at once and the current selection is left untouched.
     */
    private boolean deselectAllIfAllowed(boolean allowTextPanelHide) {
        if (backgroundPanel != null && backgroundPanel.visible) {
            if (!backgroundPanel.hide()) {
                return false;
            }
        }

        if (this.colorPanel != null && colorPanel.isShowing()) {
            KeyboardUtils.hideKeyboard(colorPanel.inputField, this);
            colorPanel.hide();
        }

        if (this.colorPicker != null && colorPicker.shown) {
            colorPicker.slideOut();
        }

        if (this.adjustPanel != null && adjustPanel.panelVisible) {
            // With allowTextPanelHide false, an open text panel stays open, but the rest of the
            // selection is still cleared.
            if (allowTextPanelHide) {
                if (!adjustPanel.hideTextPanel(false)) {
                    return false;
                }
            }
        }

        if (this.activeTextLayer != null && activeTextLayer.panelShown) {
            if (!activeTextLayer.hidePanel(false, false)) {
                return false;
            }
        }

        if (this.stickerPanel != null && stickerPanel.isShowing) {
            if (!stickerPanel.hidePanel(false)) {
                return false;
            }
        }

        if (this.albumAdjustPanel != null && albumAdjustPanel.active) {
            if (!albumAdjustPanel.hide(false)) {
                return false;
            }
        }

        // Reached only after every panel has closed. Borders are hidden and the selection is
        // cleared in the adapter and in both fields.
        for (StickerView textView : this.textViews) {
            textView.setShowBorderAndIcon(false);
        }
        for (StickerView stickerView : this.elementViews) {
            stickerView.setShowBorderAndIcon(false);
        }
        layerAdapter.setSelectedElement((BaseElement) null);
        this.textView = null;
        this.stickerView = null;
        return true;
    }

    private void setupBackgroundPanel() {
        if (this.backgroundPanel == null) {
            this.backgroundPanel = new BackgroundEditPanel(this.rlMain, controlBarHeight, this, this);
        }

        // The panel opens on the current background. Picture backgrounds are shown under the
        // "album" group, and any other type opens with no selected item.
        if (template.backgroundType == 107) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = template.backgroundGroup;
            this.backgroundPanel.showPanel(backgroundBean, template.backgroundColor);
        } else if (template.backgroundType == 105) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = "album";
            this.backgroundPanel.showPanel(backgroundBean, template.backgroundColor);
        } else {
            this.backgroundPanel.showPanel((BackgroundBean) null, template.backgroundColor);
        }

        // Mode 0 is set before the buttons are refreshed so they reflect the background mode.
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        hideTopBar(controlBarHeight);
    }

    private void setupEffectPanel() {
        if (this.activeTextLayer == null) {
            this.activeTextLayer = new StickerFilterPanel(this.rlMain, (int) ScreenUtil.dpToPx(550.0f), this, this);
        }
        // Marked as not showing so deselectAllIfAllowed doesn't try to hide the sticker panel
        // while the effect panel is open.
        if (this.stickerPanel != null) {
            this.stickerPanel.isShowing = false;
        }

        // Opens on the currently selected sticker, which may be null when nothing is selected.
        this.activeTextLayer.showPanel(this.stickerView);
        SubOperateHelper.instance.setMode(3);
        refreshSubOperateButtons();
    }

    @Override
    public void onDelete(StickerView stickerLayout) {
        this.deleteView(stickerLayout, false);
    }
}
