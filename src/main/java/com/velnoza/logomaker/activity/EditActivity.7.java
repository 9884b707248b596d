package com.velnoza.logomaker.activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.event.BgChangeEvent;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperateStickerBean;
import com.velnoza.logomaker.view.ColorCircleView;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.DashedGuideView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.NewColorPickerView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.sticker.BackgroundEditPanel;
import com.velnoza.logomaker.view.sticker.ColorPickerPanel;
import com.velnoza.logomaker.view.sticker.KeyboardInputPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel2;
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.EncryptShaderUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback,
        BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener,
        KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback
        , ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener
        , StickerView.OperationListener, SavePanel.SavePanelListener {

    public static int screenWidth;
    public static int screenHeight;

    public static float defaultStrokeWidth = 25F;

    public static int controlBarHeight = 0;

    @BindView(R.id.fl_top)
    FrameLayout flTop;
    Unbinder unbinder;

    private String savedName;

    @BindView(R.id.rl_main) RelativeLayout rlMain;
    @BindView(R.id.container) RelativeLayout container;
    @BindView(R.id.bt_layer) ImageView btLayer;
    @BindView(R.id.bt_redo) ImageView btRedo;
    @BindView(R.id.bt_undo) ImageView btUndo;
    @BindView(R.id.bt_sub_undo) ImageView btSubUndo;
    @BindView(R.id.bt_sub_redo) ImageView btSubRedo;
    @BindView(R.id.bt_download) ImageView btDownload;
    @BindView(R.id.rvListLayers) RecyclerView rvListLayers;

    private MyImageView backgroundImage;

    private FrameLayout canvasContainer;
    private BackgroundEditPanel backgroundPanel;
    private StickerEditPanel stickerPanel;
    private StickerFilterPanel activeTextLayer;
    private DashedGuideView alignmentGuide;
    private StickerHelperView backgroundLayer;
    private List<StickerView> stickerViews = new ArrayList<>();
    private StickerView stickerView;

    private List<StickerView> multiSelectedViews = new ArrayList<>(); // 多选的view

    private KeyboardInputPanel colorPanel;
    private ColorSelectPanel colorPicker;
    private int colorTarget;
    private TextEditPanel adjustPanel;
    private StickerEditPanel2 albumAdjustPanel;
    private SavePanel maskHelper;

    private Template template; // 当前编辑的模板
    private int backgroundColor = Color.parseColor("#ffffff"); // 默认背景颜色

    private String currentStickerGroup; // 当前选中的贴纸组名
    private String currentStickerName; // 当前选中的贴纸名字

    private ColorCircleView colorPicker2;
    private int delayMillis = 1000; // 选图用途：1000 设为背景，1001 添加相册贴纸
    private boolean isTransparent = true;

    private boolean hasChanges = false;
    private int stateCode = 0;
    private int stateIndex = 0;
    private List<BaseElement> layerElements = new ArrayList<>();
    private final ArrayList<BaseElement> elementBuffer = new ArrayList<>();
    private boolean needsRefresh;
    private boolean multiLayerUsed;
    private int containerHeight;

    @Override
    public void onColorPicked2(int color) {
        // Snapshot the background before it changes, so the sub-operation stack can restore this
        // exact state on undo.
        OperateBackgroundBean lastOperate = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        backgroundColor = color;

        // A color value of -1 is opaque white (0xFFFFFFFF), so picking white marks the background
        // as transparent; every other color clears the flag.
        if (backgroundColor != -1) {
            isTransparent = false;
        } else {
            isTransparent = true;
        }
        // The bitmap is cleared first; otherwise an earlier image background would stay drawn over
        // the new solid color.
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(backgroundColor);

        // 更新模板背景
        template.backgroundType = 106;
        template.backgroundColor = color;

        OperateBackgroundBean currentOperate = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        // The change goes on the sub-operation stack, not the main one, so undo here only steps
        // through changes made while the color panel is open.
        SubOperateHelper.instance.doBackground(lastOperate, currentOperate);
        EventBus.getDefault().post(new BgChangeEvent());

        if (backgroundPanel != null) {
            backgroundPanel.collapse();
        }
    }

    /**
     * Applying a background from the panel ends the current sub-editing session, so the
     * sub-operation stack is cleared and no undo entry is recorded.
     */
    @Override
    public void onBackgroundRestored2(BackgroundBean bean) {

        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();

        hasChanges = true;
        // For an album background, bean.name is a file path decoded at screen size, and the
        // background is never locked.
        if ("album".equalsIgnoreCase(bean.group)) {
            isTransparent = false;

            template.background = bean.name;
            template.backgroundLock = false;
            template.backgroundType = 105;
            backgroundImage.setImageBitmap(ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight));
        } else {

            // Built-in backgrounds are looked up in assets first; if that gives no bitmap, the
            // downloaded copy from ResManager is used.
            Bitmap bgBitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + bean.name);

            if (bgBitmap == null) {
                bgBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bean.name).getPath());
            }

            // If neither source yields a bitmap, the old image stays on screen while the template
            // still switches to the new name below.
            if (bgBitmap != null) {
                backgroundImage.setImageBitmap(ImageUtil.zoomImage(bgBitmap, screenWidth, screenHeight));
            }

            isTransparent = false;

            // 更新模板背景
            template.background = bean.name;
            template.backgroundGroup = bean.group;
            // A background that is not free stays locked, so the template records that it needs
            // purchase.
            template.backgroundLock = !bean.free;
            template.backgroundType = 107;
        }

        if (backgroundPanel != null) {
            backgroundPanel.collapse();
        }
    }

    /**
     * Same as onColorPicked2, except the sub-operation stack is cleared and no undo step is
     * recorded or the panel collapsed.
     */
    @Override
    public void onColorRestored(int color) {

        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();

        backgroundColor = color;

        if (backgroundColor != -1) {
            isTransparent = false;
        } else {
            isTransparent = true;
        }
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(backgroundColor);

        // 更新模板背景
        template.backgroundType = 106;
        template.backgroundColor = color;

        EventBus.getDefault().post(new BgChangeEvent());
    }

    /**
     * Opens the color selector for the background. colorTarget 110 records that picks apply to the
     * background.
     */
    @Override
    public void onNoColor() {

        colorTarget = 110;

        if (colorPicker == null) {
            colorPicker = new ColorSelectPanel(rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
        }

        // Mode 1 switches the sub-operation stack into background recording before the touch
        // callback starts pushing entries.
        SubOperateHelper.instance.setMode(1);
        refreshSubOperateButtons();

        colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {

            // Holds the state taken at touch-down, so one drag across the picker becomes a single
            // undo entry rather than one per move.
            OperateBackgroundBean preOperateBackgroundBean;

            @Override
            public void onTouchStart() {
                // 按下记录当前状态
                preOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                        , template.background, template.backgroundGroup);
            }

            @Override
            public void onTouchEnd() {
                // 抬起时记录当前状态
                OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                        , template.background, template.backgroundGroup);
                // A touch that leaves type and color unchanged, such as a tap on the same color,
                // adds no undo entry.
                if (currentOperateBackgroundBean.type != preOperateBackgroundBean.type
                        || currentOperateBackgroundBean.color != preOperateBackgroundBean.color) {
                    SubOperateHelper.instance.doBackground(preOperateBackgroundBean, currentOperateBackgroundBean);
                }

            }
        });


        // The selector gets the current image background (built-in 107 or album 105) so it can
        // show it next to the colors; a color background passes null.
        if (template.backgroundType == 107) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = template.backgroundGroup;
            colorPicker.showBackground(3, backgroundBean, template.backgroundColor);
        } else if (template.backgroundType == 105) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = "album";
            colorPicker.showBackground(3, backgroundBean, template.backgroundColor);
        } else {
            colorPicker.showBackground(3, null, template.backgroundColor);
        }
        // The picker starts at the current color only for a color background; otherwise it starts
        // at black.
        if (template.backgroundType == 106) {
            colorPicker.setColor2(template.backgroundColor);
        } else {
            colorPicker.setColor2(Color.BLACK);
        }

        if (backgroundPanel != null) {
            backgroundPanel.collapse();
        }
    }

    @Override
    public void onUpload() {
        // 1000 tells onActivityResult that the picked image becomes the background rather than an
        // album sticker (1001).
        delayMillis = 1000;

        EventTracker.logLocationEvent("功能使用_导入背景_点击", "2.2.5");
        openImagePicker(true);
    }

    @Override
    public void onCategoryPicked(String group) {
        // Request code 2001 is handled in onActivityResult to refresh whichever panel is open
        // after purchase details close.
        Intent intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("type", "background");
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onPanelHidden() {
        showLayerList();
        tryDeselectAll();
    }

    @Override
    public void onPanelShown() {
        // 清除子操作的栈
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
    }

    /**
     * The first bean is built from the previewed item and the second from the template's current
     * state, and they are passed to doBackground in that order.
     */
    @Override
    public void onBackgroundPreview(BackgroundBean bean) {
        OperateBackgroundBean lastOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, !bean.free,
                bean.name, bean.group);
        // The previewed item's type follows its group: "album" maps to 105 and anything else to
        // 107.
        if ("album".equalsIgnoreCase(bean.group)) {
            lastOperateBackgroundBean.type = 105;
        } else {
            lastOperateBackgroundBean.type = 107;
        }
        OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        // An entry is recorded when the type differs, the name is empty, or the name differs
        // ignoring case, so re-previewing the same item adds nothing.
        if (currentOperateBackgroundBean.type != lastOperateBackgroundBean.type ||
                TextUtils.isEmpty(bean.name) || !bean.name.equalsIgnoreCase(currentOperateBackgroundBean.backgroundName)) {
            OperateHelper.instance.doBackground(lastOperateBackgroundBean, currentOperateBackgroundBean);
        }
    }

    @Override
    public void onGroupRestored(int color) {
        // Same pattern as onBackgroundPreview: the first bean is the restored color as type 106,
        // the second is the template's current state.
        OperateBackgroundBean lastOperateBackgroundBean = new OperateBackgroundBean(106, color, template.backgroundLock
                , template.background, template.backgroundGroup);
        OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        if (currentOperateBackgroundBean.type != lastOperateBackgroundBean.type
                || currentOperateBackgroundBean.color != lastOperateBackgroundBean.color
        ) {
            OperateHelper.instance.doBackground(lastOperateBackgroundBean, currentOperateBackgroundBean);
        }
    }

    /**
     * statusBarHeight is not used; the bar is only hidden when it is not already gone.
     */
    private void hideTopBar(int statusBarHeight) {
        if (flTop != null) {
            if (flTop.getVisibility() != View.GONE) {
                flTop.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The layer list gets 70dp per element plus 30dp padding, capped at the container height. For
     * example, 3 layers give 240dp. The container height is read here, so it is 0 until layout has
     * run.
     */
    public void showLayerList() {
        if (flTop != null) {
            flTop.setVisibility(View.VISIBLE);
            if (canvasContainer != null && rvListLayers != null && container != null) {
                int h = DisplayUtil.dipToPx(70.0F) * layerElements.size() + DisplayUtil.dipToPx(30.0F);
                containerHeight = container.getHeight();
                ViewGroup.LayoutParams layoutParams = rvListLayers.getLayoutParams();
                layoutParams.height = Math.min(h, containerHeight);
                rvListLayers.setLayoutParams(layoutParams);
            }
        }
    }

    private void openImagePicker(boolean multi) {
        // With multi true, mode 0 is passed to the selector; otherwise mode 1.
        int mode = !multi ? 1 : 0;
        // Storage and camera permissions are all required; if any is missing, permission is
        // requested with code 1000 and the picker does not open.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .isCamera(true)
                    .isPreviewImage(true)
                    .isZoomAnim(true)
                    .selectionMode(mode)
                    .forResult(188);
        } else {
            EasyPermissions.requestPermissions(this,
                    "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                    1000, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code is not checked for 2001, so the open panel is refreshed even when the
        // purchase screen is cancelled.
        if (requestCode == 2001) {
            // Only the first visible panel, in this order, is refreshed.
            if (adjustPanel != null && adjustPanel.panelVisible) {
                adjustPanel.release();
            } else if (backgroundPanel != null && backgroundPanel.visible) {
                backgroundPanel.restoreCategory();
            } else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.noOp();
            } else if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.onPanelResumed();
            } else if (activeTextLayer != null && activeTextLayer.panelShown) {
                activeTextLayer.refreshList();
            }

        }
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 188) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected item is used; an empty result list would throw here.
                    LocalMedia localMedia = selectList.get(0);
                    // Only media whose type maps to 1 are handled; any other picked type is
                    // ignored.
                    if (PictureMimeType.getMimeType(localMedia.getMimeType()) == 1) {
                        if (delayMillis == 1000) {
                            hasChanges = true;
                            // 记录之前的背景类型
                            OperateBackgroundBean lastOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                                    , template.background, template.backgroundGroup);
                            backgroundImage.setImageBitmap(BitmapUtils.decodeSampledFile(localMedia.getPath()));
                            // The color is set to transparent so it does not show through the new
                            // image.
                            backgroundImage.setBackgroundColor(Color.TRANSPARENT);

                            // 更新模板
                            template.background = localMedia.getPath();
                            template.backgroundType = 105;
                            template.backgroundLock = false;
                            isTransparent = false;
                            // 记录当前背景类型
                            OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                                    , template.background, template.backgroundGroup);
                            SubOperateHelper.instance.doBackground(lastOperateBackgroundBean, currentOperateBackgroundBean);
                            if (backgroundPanel != null && backgroundPanel.visible) {
                                backgroundPanel.clearSelection();
                                backgroundPanel.collapse();
                            }

                            EventBus.getDefault().post(new BgChangeEvent());
                        } else if (delayMillis == 1001) {

                            // A missing "aspect" extra gives 0, which would collapse the sticker
                            // width in addAlbumSticker.
                            float aspect = data.getFloatExtra("aspect", 0f);
                            addAlbumSticker(localMedia.getPath(), aspect);
                            if (stickerPanel != null && stickerPanel.isShowing) {
                                stickerPanel.showButtons();
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * With a sticker selected, its image is replaced in place; otherwise a new album sticker is
     * added. The picked file is copied into the template folder, and then the source is deleted.
     */
    private void addAlbumSticker(String filePath, final float aspect) {
        final String path = FileUtil.createImagePath(template.templatePath, null);
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(path)) {
            FileUtil.copyFile(new File(filePath), new File(path), true);
            FileUtil.deleteFile(filePath);
            // Replacing the selected sticker is recorded on the sub-operation stack, with before
            // and after snapshots around the change.
            if (stickerView != null) {
                hasChanges = true;

                // 子  原始元素
                OperateStickerBean operateStickerBeanOld = new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker);

                // 类型
                ((StickerImageView) stickerView.getContentView()).sticker.type = 202;
                // 名称
                ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
                ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = null;
                // 颜色
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = Color.BLACK;


                // The longer side is kept and the other is scaled by the aspect. For example, a
                // 300x200 content with aspect 2 gives 300x150; with aspect 0.5 it gives 150x300.
                int w = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                int h;
                if (aspect > 1.0f) {
                    h = (int) (w / aspect);
                    stickerView.resetSizeFromContent(w, h);
                } else {
                    h = w;
                    w = (int) (w * aspect);
                    stickerView.resetSizeFromContent(w, h);
                }

                // 更新贴纸的信息
                ((StickerImageView) stickerView.getContentView()).sticker.stickerGroup = "Album";
                ((StickerImageView) stickerView.getContentView()).sticker.stickerName = path;
                ((StickerImageView) stickerView.getContentView()).sticker.aspect = aspect;
                if (stickerPanel != null && stickerPanel.isShowing) {
                    stickerPanel.setSelectedSticker(((StickerImageView) stickerView.getContentView()).sticker);
                    stickerPanel.animatePanelToDefault();
                }
                Bitmap bitmap = BitmapUtils.decodeSampledFile(path);
                if (bitmap != null) {
                    ((StickerImageView) stickerView.getContentView()).setBitmap(bitmap);
                }

                OperateStickerBean operateStickerBeanNew = new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker);

                // 子操作
                SubOperateHelper.instance.doSubSticker(((StickerImageView) stickerView.getContentView()).sticker.index, operateStickerBeanOld, operateStickerBeanNew);
                currentStickerGroup = "Album";
                currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
                refreshSelection();
            } else {
                hasChanges = true;
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    for (StickerView multiSelectedView : multiSelectedViews) {
                        multiSelectedView.setMultiSelected(false);
                    }
                }
                StickerElement element = new StickerElement();
                element.stickerName = path;
                element.stickerGroup = "Album";
                element.type = 202;
                element.stickerColor = Color.BLACK;
                element.aspect = aspect;

                boolean ok = false;
                int x, y, w, h;
                // A new sticker spans 60% of the screen width on its long side and is centered.
                // Wide images (aspect > 1) keep x at 20% and center y, and tall ones center x.
                x = (int) (screenWidth * 0.2f - StickerView.handleSize / 2);
                y = (int) (screenHeight - screenWidth * 0.6f - StickerView.handleSize) / 2;
                if (aspect > 1) {
                    y = (int) (screenHeight - screenWidth * 0.6f / aspect - StickerView.handleSize) / 2;
                } else {
                    x = (int) (screenWidth - screenWidth * 0.6f * aspect - StickerView.handleSize) / 2;
                }
                // 避免与已有贴纸位置完全重合
                if (stickerViews != null) {
                    // Each exact overlap shifts the sticker 20dp down and to the right. The list
                    // is scanned once, so a shifted position can still match a sticker checked
                    // earlier.
                    for (StickerView animatedStickerView : stickerViews) {
                        if (animatedStickerView.getX() == x && animatedStickerView.getY() == y) {
                            x += DisplayUtil.dipToPx(20.0F);
                            y += DisplayUtil.dipToPx(20.0F);
                        }
                    }
                }

                // Handle size is added to both sides, so the content itself keeps the 60%-of-width
                // size worked out above.
                if (aspect > 1.0f) {
                    h = (int) (screenWidth * 0.6f / aspect + StickerView.handleSize);
                    w = (int) (screenWidth * 0.6 + StickerView.handleSize);
                } else {
                    h = (int) (screenWidth * 0.6f + StickerView.handleSize);
                    w = (int) (screenWidth * 0.6 * aspect + StickerView.handleSize);
                }
                stickerView = addStickerElement(x, y, w, h, element, true, ok);

                stickerView.setShowBorderAndIcon(true);
                currentStickerGroup = "Album";
                currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
                if (template.stickerElements == null) {
                    template.stickerElements = new ArrayList<>();
                }
                if (stickerPanel != null && stickerPanel.isShowing) {
                    stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).sticker);
                    stickerPanel.animatePanelToDefault();
                }
                if (albumAdjustPanel != null && albumAdjustPanel.active) {
                    albumAdjustPanel.onStickerSelected(((StickerImageView) stickerView.getContentView()).sticker);
                    albumAdjustPanel.animatePanelHeight();
                }
                // The element joins the template only after its view exists, which keeps template
                // and views in step.
                template.stickerElements.add(element);
            }
            // Runs for both branches, so layer indices stay in order after a replace or an add.
            updateElementLevels();

            ((StickerImageView) stickerView.getContentView()).sticker.scenarios = null;
            ((StickerImageView) stickerView.getContentView()).sticker.styles = null;

        }
    }


    @OnClick(R.id.bt_sub_undo)
    public void onSubUndo() {
        SubOperateHelper.instance.undo();
        refreshSubOperateButtons();
    }

    @OnClick(R.id.bt_sub_redo)
    public void onSubRedo() {
        SubOperateHelper.instance.redo();
        refreshSubOperateButtons();
    }

    private void refreshSubOperateButtons() {

        // Selected means the button is active; an empty stack shows it as disabled.
        if (SubOperateHelper.instance.idEmptyRedo()) {
            btSubRedo.setSelected(false);
        } else {
            btSubRedo.setSelected(true);
        }
        if (SubOperateHelper.instance.idEmptyUndo()) {
            btSubUndo.setSelected(false);
        } else {
            btSubUndo.setSelected(true);
        }
    }

    @OnClick(R.id.bt_undo)
    public void onUndo() {
        OperateHelper.instance.undo();
        refreshOperateButtons();
    }

    @OnClick(R.id.bt_redo)
    public void onRedo() {
        OperateHelper.instance.redo();
        refreshOperateButtons();
    }

    /**
     * 刷新按钮状态 undo
     */
    private void refreshOperateButtons() {

        if (OperateHelper.instance.redos.isEmpty()) {
            btRedo.setSelected(false);
        } else {
            btRedo.setSelected(true);
        }
        if (OperateHelper.instance.undos.isEmpty()) {
            btUndo.setSelected(false);
        } else {
            btUndo.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_back:
                handleBackPress();
                break;
            case R.id.save_mask:
                if (maskHelper != null) {
                    if (maskHelper.shown) {
                        maskHelper.hide();
                    }
                }
                onCloseClick();
                break;
            case R.id.bt_background:
                setupBackgroundPanel();
                break;
            case R.id.bt_download: {
                // Disabled so repeated taps cannot start several saves; selection borders are
                // hidden so they do not show up in the exported image.
                btDownload.setEnabled(false);
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    for (StickerView multiSelectedView : multiSelectedViews) {
                        multiSelectedView.setMultiSelected(false);
                    }
                }
                Log.e("EditActivity", "onClick: " + System.currentTimeMillis());
                checkStoragePermission();
                break;
            }
            case R.id.bt_layer:
                // Opening the layer panel (button not yet selected) counts a use and resets
                // multiLayerUsed.
                needsRefresh = !btLayer.isSelected();

                if (needsRefresh) {
                    EventTracker.logLocationEvent("多图层_点击", "2.3.0");
                    multiLayerUsed = false;
                }

                toggleLayerPanel(!btLayer.isSelected());
                break;
            case R.id.view_top:
                onTapEmpty();
                break;
            case R.id.bt_sticker:
            {
                hasChanges = true;
                EventTracker.logCombinedEvent("功能使用", "贴纸", "单击贴纸");
                openSizeTool();
            }

            break;
            case R.id.bt_text:
            {
                hasChanges = true;
                EventTracker.logCombinedEvent("功能使用", "文字", "单击文字");
                addTextElement();
            }
            break;
            case R.id.bt_frame:
            {
                hasChanges = true;
                EventTracker.logCombinedEvent("功能使用", "FRAME", "单击FRAME");
                Log.e("EditActivity", "onClick: bt_frame");
                openImageTool();
            }
            break;
            default:
                break;
        }
    }

}
