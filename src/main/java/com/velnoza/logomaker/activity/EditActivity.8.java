package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.util.AnimationUtils;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.FontManager;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.TextLayoutUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.view.ColorCircleView;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.DashedGuideView;
import com.velnoza.logomaker.view.MagnifiersView;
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
import com.google.gson.Gson;
import com.prilaren.googleanalysis.EventTracker;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditActivity extends AppCompatActivity
        implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener,
        ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback,
        TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener,
        SavePanel.SavePanelListener {

    public static int screenWidth;// 屏幕宽
    public static int screenHeight;// 屏幕高
    public static float  defaultStrokeWidth = 25f;// 文字缩放的基准字号
    public static int controlBarHeight;
    private StickerView stickerView;// 选中的贴纸或图片容器
    private StickerView textView;// 选中的文字容器

    private BackgroundEditPanel backgroundPanel;// 背景编辑面板

    private SavePanel maskHelper;// 保存面板
    private TextEditPanel adjustPanel;// 文字编辑面板

    private String logoKey;
    private String savedName;
    private String savedPath;// 工程文件的保存路径，.work/work_+时间戳

    private KeyboardInputPanel colorPanel;

    private StickerEditPanel stickerPanel;
    private StickerEditPanel2 albumAdjustPanel;
    private StickerFilterPanel activeTextLayer;

    private ColorCircleView colorPicker2;
    private DashedGuideView alignmentGuide;
    private StickerHelperView backgroundLayer;
    private boolean needsRefresh;
    private LayerListAdapter layerAdapter;
    private int containerHeight;
    private boolean hasSaved = false;// 是否保存过
    private List<StickerView> stickerViews = new ArrayList<>();
    private List<StickerView> multiSelectedViews = new ArrayList<>();
    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;// 广告
    @BindView(R.id.rvListLayers)
    RecyclerView rvListLayers;//layer列表
    @BindView(R.id.save_mask)
    View saveMask;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.bt_layer)
    ImageView btLayer;
    @BindView(R.id.mask)
    View mask;//蒙蔽view
    @BindView(R.id.container)
    RelativeLayout container;// 贴纸容器
    CropOverlayView menuView;
    private Template template;// 模板数据
    private List<StickerView> textViews = new ArrayList<>();// StickerView(StrokeTextView)
    private boolean hasChanges = false;
    private int elementIndexCounter = 0;
    private int duplicateCount = 0;
    private List<BaseElement> layerElements = new ArrayList<>();// 图层元素集合
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private List<StickerView> layerViews = new ArrayList<>();
    private int editMode;//编辑模式 0：首页模板；1：编辑已保存的工程；3：一键制作

    private void toggleLayerPanel(boolean isOpen) {
        boolean selected = btLayer.isSelected();
        // The button's selected state records whether the list is open, so asking for the state it
        // is already in does nothing and no animation runs twice.
        if (selected == isOpen) {
            return;
        }
        btLayer.setSelected(isOpen);
        if (isOpen) {
            adLayout.setVisibility(View.GONE);
            // Reorders layerElements in place by descending level, so the topmost layer is listed
            // first; the list keeps that order after the panel closes.
            Collections.sort(layerElements, new Comparator<BaseElement>() {

                @Override
                public int compare(BaseElement o1, BaseElement o2) {
                    return compareByLevel(o1, o2);
                }

                public int compareByLevel(BaseElement o1, BaseElement o2) {
                    return o2.level - o1.level;
                }
            });
            layerAdapter.setLayers(layerElements);
            if (this.stickerView == null && this.textView == null) {
                layerAdapter.setSelectedElement(null);
            }
            this.rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
            // List height is 70dp per layer plus 30dp, e.g. 4 layers give 310dp. It is capped at
            // the container's height so a long list never grows past the editing area.
            final int viewHeight = DisplayUtil.dipToPx(70f) * layerElements.size() + DisplayUtil.dipToPx(30f);// rvListLayers的高度
            containerHeight = container.getHeight();
            AnimationUtils.expandHeight(this.rvListLayers, 0, Math.min(viewHeight, containerHeight));
            return;
        }
        // The ad bar comes back on close only for users who are not VIP; it is hidden on open for
        // everyone.
        if (!VipManager.getInstance().isVipUser()) {
            adLayout.setVisibility(View.VISIBLE);
        }
        AnimationUtils.collapseHeight(this.rvListLayers, this.rvListLayers.getHeight(), 0);
    }

    /**
     * Back closes the open sub-panel first, one per press, in this order. Only when none is open
     * does it save (if anything changed or undo history exists) and leave.
     */
    private void handleBackPress() {
        if (this.template == null) {
            return;
        }
        if (this.stickerPanel != null && this.stickerPanel.isShowing) {
            this.stickerPanel.onCancel();
            return;
        }
        if (this.albumAdjustPanel != null && this.albumAdjustPanel.active) {
            this.albumAdjustPanel.cancelEdit();
            return;
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.hidePanel();
            return;
        }
        if (this.backgroundPanel != null && this.backgroundPanel.visible) {
            this.backgroundPanel.hideAndRestore();
            return;
        }
        if (this.activeTextLayer != null && this.activeTextLayer.panelShown) {
            this.activeTextLayer.hidePanel(true, true);
            return;
        }
        if (hasChanges || !OperateHelper.instance.undos.isEmpty()) {
            saveWork();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void checkStoragePermission() {
        // A runtime permission check is needed only above API 22; older versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT > 22) {
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                reportAndSave();
            } else {
                // When permission is missing, nothing is saved on this press and the save panel
                // buttons are enabled again so the user can retry.
                ActivityCompat.requestPermissions(this, perms, 1000);
                if (this.maskHelper != null) {
                    this.maskHelper.setButtonsEnabled(true);
                    return;
                }
                return;
            }
        } else {
            reportAndSave();
        }
    }

    private void reportAndSave() {
        // Usage events are logged only for template-based modes (0 and 3) that have a name; other
        // modes save without a template event.
        if (this.editMode == 0 && !TextUtils.isEmpty(savedName)) {
            int vipType = VipManager.getInstance().getTemplateVipLevel(this.template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_首页_" + savedName + "_" + logoKey + "_" + vipType + "_完成", "1.3");
        } else if (editMode == 3 && !TextUtils.isEmpty(savedName)) {
            int vipType2 = VipManager.getInstance().getTemplateVipLevel(this.template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_一键制作_" + savedName + "_" + logoKey + "_" + vipType2 + "_完成", "1.3");
        }
        for (StickerView sticker : this.stickerViews) {
            if (sticker.getContentView() instanceof StickerImageView) {
                StickerElement stickerElement = ((StickerImageView) sticker.getContentView()).sticker;
                // Album images are skipped. For frame groups the category state is read from
                // "frame" instead of "sticker".
                if (!"Album".equalsIgnoreCase(stickerElement.stickerGroup)) {
                    boolean isFrame = ConfigManager.getInstance().isFrameCategory(stickerElement.stickerGroup);
                    int vip = ConfigManager.getInstance().getCategoryState("sticker", stickerElement.stickerGroup);
                    if (isFrame) {
                        vip = ConfigManager.getInstance().getCategoryState("frame", stickerElement.stickerGroup);
                    }
                    EventTracker.logTypedEvent("资源使用情况", "logokita_贴纸_" + stickerElement.stickerGroup + "_" + stickerElement.stickerName + "_" + vip + "_完成", "1.3");
                }
            }
        }
        if (this.maskHelper == null) {
            this.maskHelper = new SavePanel(this.rlMain, this, this);//保存面板init
        }
        this.maskHelper.show();//保存面板显示
        saveWork();
        // The layer list is collapsed only when needsRefresh is set.
        if (this.needsRefresh) {
            toggleLayerPanel(false);//收起图层列表
        }
        this.saveMask.setVisibility(View.VISIBLE);
    }

    private void saveWork() {
        // Selection borders and icons are cleared first so they do not appear in the cover
        // captured below.
        tryDeselectAll();//模板选中效果全部关闭
        if (this.template == null) {
            return;
        }
        for (BaseElement element : layerElements) {
            Log.e("EditActivity", "saveWork: " + element.index + " " + element.level + " " + element.imagePath);
        }
        Log.e("EditActivity", "saveWork: " + textViews.size() + " " + stickerViews.size());
        // Each text view copies its on-screen text back into its element before constraints are
        // saved, so the JSON written below holds the current edits.
        for (StickerView textSticker : textViews) {
            ((StrokeTextView) textSticker.getContentView()).syncTextToElement();
            textSticker.saveConstraints();
        }
        for (StickerView sticker : stickerViews) {
            sticker.saveConstraints();
        }
        String gson = "";
        try {
            gson = new Gson().toJson(this.template);//template转json字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means serialization failed, so nothing is written and hasSaved stays
        // unchanged.
        if (gson.equals("")) {
            return;
        }
        // The same timestamp names both the work file and its cover, which keeps the pair matched,
        // e.g. work_1700 and cover_1700.jpg.
        final long millis = System.currentTimeMillis();
        FileUtil.ensureDir(FileUtil.logoKitDir + ".work/");
        FileUtil.ensureDir(FileUtil.logoKitDir + ".cover/");
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.logoKitDir);
        sb.append(".work/work_");
        sb.append(millis);
        String workPath = sb.toString();// .work/work_+时间戳
        // A work saved before is rewritten at its old path and then renamed to the new timestamped
        // name. Its old cover is deleted, since its name comes from the old work path with "work"
        // replaced by "cover".
        if (this.editMode == 1 || this.hasSaved) {//编辑保存工程或保存过
            FileUtil.writeStringToFile(gson, savedPath);//保存 json
            new File(savedPath).renameTo(new File(workPath));
            FileUtil.deleteFile(savedPath.replace("work", "cover") + ".jpg");
            savedPath = workPath;
        } else {
            FileUtil.writeStringToFile(gson, workPath);
            savedPath = workPath;
        }
        hasSaved = true;
        // The capture runs on this thread while the views are in their saved state; only the file
        // write runs in the background. The bitmap is recycled there once written, so it must not
        // be used again after this point.
        final Bitmap cover = captureCanvas();
        if (cover != null) {
            ThreadUtil.runBackground(new Runnable() {

                @Override
                public void run() {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(FileUtil.logoKitDir);
                    sb2.append(".cover/cover_");
                    sb2.append(millis);
                    sb2.append(".jpg");
                    ImageUtil.savePng(cover, sb2.toString());//保存 模板的截图cover
                    cover.recycle();
                    System.gc();
                    // Posted only after the cover is written, so anything listing saved works sees
                    // the new image.
                    EventBus.getDefault().post(new UpdateMyWorkEvent());
                }
            });
        }
    }

    private void openSizeTool() {
        EditActivity editActivity = this;
        if (editActivity.template == null) {
            return;
        }
        tryDeselectAll();
        if (editActivity.stickerPanel == null) {
            editActivity.stickerPanel = new StickerEditPanel(editActivity.rlMain, editActivity.controlBarHeight, editActivity, editActivity);
            editActivity.stickerPanel.setAdjustListener(new StickerEditPanel.AdjustListener() {

                // Start values are kept from touch start so one undo step can be recorded from
                // start to end when the touch is released.
                float rotateStart;
                float sizeStart;
                int opacityStart;

                @Override
                public void onOpacityTouchStart(int i) {
                    this.opacityStart = i;
                }

                @Override
                public void onOpacityTouchEnd(int i) {
                    if (EditActivity.this.stickerView != null) {
                        SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, i);
                    }
                }

                @Override
                public void onRulerTouchStart(float f, int i) {
                    // Index 0 is the size ruler; any other index is treated as rotation.
                    if (i == 0) {
                        this.sizeStart = f;
                    } else {
                        this.rotateStart = f;
                    }
                }

                @Override
                public void onRulerTouchEnd(float f, int i) {
                    if (EditActivity.this.stickerView != null) {
                        if (i == 0) {
                            SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, f);
                        } else {
                            SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, f);
                        }
                    }
                }
            });
        }
        editActivity.hideTopBar(editActivity.controlBarHeight);
        editActivity.stickerPanel.showWithSticker(editActivity.stickerView, 1.0f, 0, true);
        SubOperateHelper.instance.setMode(0);
        editActivity.refreshSubOperateButtons();
    }

    private void openImageTool() {
        EditActivity editActivity = this;
        if (editActivity.template == null) {
            return;
        }
        tryDeselectAll();
        if (editActivity.albumAdjustPanel == null) {
            editActivity.albumAdjustPanel = new StickerEditPanel2(editActivity.rlMain, editActivity.controlBarHeight, editActivity, editActivity);
            editActivity.albumAdjustPanel.setEditPanelListener(new StickerEditPanel2.EditPanelListener() {

                float rotateStart;
                float sizeStart;
                int opacityStart;

                @Override
                public void onOpacityDragStart(int i) {
                    this.opacityStart = i;
                }

                @Override
                public void onOpacityDragEnd(int i) {
                    if (EditActivity.this.stickerView != null) {
                        SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, i);
                    }
                }

                @Override
                public void onSizeDragStart(float f, int i) {
                    if (i == 0) {
                        this.sizeStart = f;
                    } else {
                        this.rotateStart = f;
                    }
                }

                @Override
                public void onSizeDragEnd(float f, int i) {
                    if (EditActivity.this.stickerView != null) {
                        if (i == 0) {
                            SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, f);
                        } else {
                            SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, f);
                        }
                    }
                }
            });
        }
        editActivity.hideTopBar(editActivity.controlBarHeight);
        editActivity.albumAdjustPanel.showWithState(editActivity.stickerView, 1.0f, 0, true);
        SubOperateHelper.instance.setMode(0);
        editActivity.refreshSubOperateButtons();
    }

    private void addTextElement() {
        EditActivity editActivity = this;
        if (editActivity.template == null) {
            return;
        }
        tryDeselectAll();
        TextElement textElement = new TextElement();
        textElement.textType = 0;
        textElement.fontSize = 25.0f;
        textElement.fontName = "AbrilFatface-Regular";
        textElement.text = " Double Tap to Edit";
        textElement.hasHint = true;
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(ScreenUtil.spToPx(25.0f));
        textPaint.setTypeface(FontManager.getInstance().getTypeface(textElement.fontName));
        StaticLayout staticLayout = TextLayoutUtil.createStaticLayout(textPaint, textElement.text, 0, 1.0f, 0.0f);
        // Centres the new text box on screen. Its width is the text layout width plus 30dp padding
        // plus the handle size, and its height is the layout height plus 2dp plus the handle size.
        int i = screenWidth;
        double ceil = Math.ceil(TextLayoutUtil.getLayoutWidth(staticLayout) + DisplayUtil.dipToPx(30.0f));
        double handleSize = (double) StickerView.handleSize;
        int i2 = (i - ((int) (ceil + handleSize))) / 2;
        int i3 = (screenHeight - (StickerView.handleSize + (DisplayUtil.dipToPx(2.0f) + staticLayout.getHeight()))) / 2;
        if (editActivity.stickerViews != null) {
            // When a sticker already sits at exactly this spot, the new box is shifted by 20dp on
            // both axes so the two do not overlap exactly.
            for (StickerView s2 : editActivity.stickerViews) {
                if (((float) i2) == s2.getX() && ((float) i3) == s2.getY()) {
                    i2 += DisplayUtil.dipToPx(20.0f);
                    i3 += DisplayUtil.dipToPx(20.0f);
                }
            }
        }
        if (editActivity.backgroundLayer != null) {
            editActivity.backgroundLayer.setShowBorderAndIcon(false);
            for (StickerView s3 : editActivity.multiSelectedViews) {
                s3.setMultiSelected(false);
            }
        }
        int i4 = i2;
        double ceil2 = Math.ceil(TextLayoutUtil.getLayoutWidth(staticLayout) + DisplayUtil.dipToPx(30.0f));
        double handleSize2 = (double) StickerView.handleSize;
        int width = (int) (ceil2 + handleSize2);
        int i1 = staticLayout.getHeight() + DisplayUtil.dipToPx(2.0f);
        editActivity.textView = editActivity.createTextSticker(i4, i3, width, StickerView.handleSize + i1, textElement, false);
        editActivity.textView.setShowBorderAndIcon(true);
        if (editActivity.adjustPanel == null) {
            editActivity.adjustPanel = new TextEditPanel(editActivity, editActivity.rlMain, editActivity.controlBarHeight, editActivity, editActivity);
            editActivity.adjustPanel.setAdjustListener(new TextEditPanel.AdjustTouchListener() {

                int opacityStart;
                int rotateStart;
                float shadowStart;
                int shadowColorStart;
                float sizeStart;
                float strokeStart;
                int strokeColorStart;
                float lineSpacingStart;
                float wordSpacingStart;
                int curveStart;

                @Override
                public void onAdjustStart(int i, int i2) {
                    if (i2 == 0) {
                        this.opacityStart = i;
                    } else if (i2 == 1) {
                        this.rotateStart = i;
                    } else if (i2 == 2) {
                        this.curveStart = i;
                    } else if (i2 == 3) {
                        this.strokeColorStart = i;
                    } else if (i2 == 4) {
                        this.shadowColorStart = i;
                    }
                }

                @Override
                public void onAdjustEnd(int i, int i2) {
                    if (EditActivity.this.textView != null) {
                        if (i2 == 0) {
                            SubOperateHelper.instance.doOpacity(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.opacityStart, i);
                        } else if (i2 == 1) {
                            SubOperateHelper.instance.doRotate(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.rotateStart, i);
                        } else if (i2 == 2) {
                            SubOperateHelper.instance.doCurve(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.curveStart, i);
                        } else if (i2 == 3) {
                            SubOperateHelper.instance.doStrokeColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.strokeColorStart, i);
                        } else if (i2 == 4) {
                            SubOperateHelper.instance.doShadowColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowColorStart, i);
                        }
                    }
                }

                @Override
                public void onAdjustStart(float f, int i) {
                    if (i == 0) {
                        this.sizeStart = f;
                    } else if (i == 1) {
                        this.wordSpacingStart = f;
                    } else if (i == 2) {
                        this.lineSpacingStart = f;
                    } else if (i == 3) {
                        this.strokeStart = f;
                    } else if (i == 4) {
                        this.shadowStart = f;
                    }
                }

                @Override
                public void onAdjustEnd(float f, int i) {
                    if (EditActivity.this.textView != null) {
                        if (i == 0) {
                            SubOperateHelper.instance.doSize(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.sizeStart, f);
                        } else if (i == 1) {
                            SubOperateHelper.instance.doSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.wordSpacingStart, f);
                        } else if (i == 2) {
                            SubOperateHelper.instance.doLineSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.lineSpacingStart, f);
                        } else if (i == 3) {
                            SubOperateHelper.instance.doStroke(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.strokeStart, f);
                        } else if (i == 4) {
                            SubOperateHelper.instance.doShadow(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowStart, f);
                        }
                    }
                }
            });
        }
        editActivity.hideTopBar(editActivity.controlBarHeight);
        // Font size is read after a delay so the new view has been laid out; that size becomes the
        // base used by onSizeChanged.
        editActivity.textView.postDelayed(() -> editActivity.saveTextFontSize(), 200L);
        editActivity.adjustPanel.showPanel(editActivity.textView, 1.0f, 0, true);
        SubOperateHelper.instance.setMode(0);
        editActivity.refreshSubOperateButtons();
        // Templates without text elements start with a null list, so it is created before the
        // first add.
        if (editActivity.template.textElements == null) {
            editActivity.template.textElements = new ArrayList<>();
        }
        editActivity.template.textElements.add(textElement);
        if (editActivity.colorPanel == null) {
            editActivity.colorPanel = new KeyboardInputPanel(editActivity.rlMain, 0, editActivity);
        }
        // The keyboard opens right away so the hint text can be replaced; the mask blocks touches
        // on the canvas while typing.
        KeyboardUtils.showKeyboard(editActivity.colorPanel.inputField, editActivity);
        editActivity.colorPanel.setKeepOpen(true);
        editActivity.colorPanel.inputField.requestFocus();
        editActivity.mask.setVisibility(View.VISIBLE);
        updateElementLevels();
    }

    /**
     * If no text view is selected or it has no element, the exception is caught and the previous
     * base size is kept.
     */
    private void saveTextFontSize() {
        try {
            defaultStrokeWidth = ((StrokeTextView) textView.getContentView()).getTextElement().fontSize;
        } catch (Exception e1) {
            Log.e("EditActivity", "onTextBtnClick: " + defaultStrokeWidth);
        }
    }

    /**
     * f scales the base size: text gets defaultStrokeWidth * f, and stickers get 60% of screen
     * width times f for their wider side. For example, on a 1080px screen with f=1, a sticker with
     * aspect below 1 and aspect 0.5 is scaled to 324px wide.
     */
    @Override
    public void onSizeChanged(float f) {
        if (textView != null) {
            int i = ((StrokeTextView) textView.getContentView()).getTextElement().curve;
            ((StrokeTextView) textView.getContentView()).getTextElement().fontSize = defaultStrokeWidth * f;
            // Curved text (curve not 0) needs its location recomputed and the curve applied again;
            // straight text only needs its position refreshed.
            if (i != 0) {
                refreshCurrentTextLocation(i);
                ((StrokeTextView) textView.getContentView()).setCurve(i);
            } else {
                refreshTextPosition(textView);
            }
        }
        if (stickerView != null) {
            float aspect = stickerView.getAspect();
            if (aspect >= 1.0f) {
                stickerView.scaleToContentWidth(screenWidth * 0.6f * f);
            } else {
                stickerView.scaleToContentWidth(screenWidth * 0.6f * aspect * f);
            }
        }
    }

    @Override
    public void onSizePreview(float f) {
        if (textView != null) {
            textView.setRotation(f);
        }
        if (stickerView != null) {
            stickerView.setRotation(f);
        }
    }

    @Override
    public void onCapitalChanged(int i) {
        if (textView != null) {
            hasChanges = true;
            String string = ((StrokeTextView) textView.getContentView()).getTextElement().text;
            ((StrokeTextView) textView.getContentView()).setCapital(i);
            int i2 = ((StrokeTextView) textView.getContentView()).getTextElement().curve;
            if (i2 != 0) {
                refreshCurrentTextLocation(i2);
                ((StrokeTextView) textView.getContentView()).setCurve(i2);
            } else {
                refreshTextStyle(textView);
                ((StrokeTextView) textView.getContentView()).setCurve(0);
            }
            // A text change is recorded for undo only when the text was not empty before and the
            // case change actually altered it.
            String string2 = ((StrokeTextView) textView.getContentView()).getTextElement().text;
            if (!TextUtils.isEmpty(string) && !string.equals(string2)) {
                SubOperateHelper.instance.doChangeText(((StrokeTextView) textView.getContentView()).getTextElement().index, string, string2);
            }
            Log.e("EditActivity", "onCapitalClick: " + string + " " + string2);
            refreshTextImage();
        }
    }

    @Override
    public void onAlignmentChanged(String str) {
        if (textView != null) {
            hasChanges = true;
            String string = ((StrokeTextView) textView.getContentView()).getTextElement().textAlignment;
            // Undo is recorded only for a real change from an existing, non-empty alignment. Left,
            // center and right map to 0, 1 and 2; any other value leaves the view unchanged.
            if (!TextUtils.isEmpty(string) && !string.equalsIgnoreCase(str)) {
                SubOperateHelper.instance.doAlignment(((StrokeTextView) textView.getContentView()).getTextElement().index, string, str);
            }
            if ("left".equals(str)) {
                ((StrokeTextView) textView.getContentView()).setAlignment(0.0f);
            } else if ("center".equals(str)) {
                ((StrokeTextView) textView.getContentView()).setAlignment(1.0f);
            } else if ("right".equals(str)) {
                ((StrokeTextView) textView.getContentView()).setAlignment(2.0f);
            }
            refreshTextImage();
        }
    }

    @Override
    public void onCurveChanged(int i) {
        if (textView != null) {
            hasChanges = true;
            if (i != 0) {
                refreshCurrentTextLocation(i);
                ((StrokeTextView) textView.getContentView()).setCurve(i);
                return;
            }
            refreshTextStyle(textView);
            ((StrokeTextView) textView.getContentView()).setCurve(0);
        }
    }
}
