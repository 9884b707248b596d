package com.velnoza.logomaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.helper.MagnifierState;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperateStickerBean;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ViewUtils;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StickersLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity implements View.OnClickListener,
        LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener,
        ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback,
        TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener,
        SavePanel.SavePanelListener {
    @BindView(R.id.bt_download)
    ImageView btDownload;
    @BindView(R.id.save_mask)
    View saveMask;
    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.magnifierView)
    MagnifiersView magnifierView;

    public static final int REQUEST_CODE_BUY = 2001;

    public static int screenWidth;
    public static int screenHeight;
    public static int controlBarHeight;

    private String logoKey;
    private boolean isTemplateLoaded;
    private int editMode;
    private Template template;

    private SavePanel maskHelper;
    private ColorSelectPanel colorPicker;
    private TextEditPanel adjustPanel;
    private StickerEditPanel stickerPanel;
    private StickerEditPanel2 albumAdjustPanel;
    private StickerFilterPanel activeTextLayer;
    private StickerHelperView backgroundLayer;
    private BackgroundEditPanel backgroundPanel;

    private String savedPath;
    private String savedName;
    private String savedLabel;

    private StickersLayout contentContainer;
    private Map<Integer, View> viewCache = new HashMap<>();

    private StickerView stickerView;
    private StickerView textView;

    private List<StickerView> idCache = new ArrayList<>();
    private List<StickerView> multiSelectedViews = new ArrayList<>();
    CropOverlayView menuView;

    private boolean needsRefresh;
    private String currentStickerGroup;
    private String currentStickerName;
    private List<StickerView> textViews = new ArrayList<>();

    private boolean hasChanges = false;
    // 拖动图层前后的元素层级快照
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private final ArrayList<BaseElement> textElements = new ArrayList<>();

    private boolean canEdit = true;
    private boolean multiLayerUsed;
    // 放大镜当前是否在左侧
    private boolean magnifierOnLeft = true;

    public boolean canSelectText(TextElement textElement) {
        return true;
    }

    public boolean canSelectSticker(StickerElement stickerElement) {
        return true;
    }

    /**
     * Replaces the image of the selected sticker when one is selected, and otherwise adds a new
     * sticker element to the canvas and template. The else branch dereferences sticker, so a null
     * sticker is only tolerated on the replace path.
     */
    private void addSticker(Sticker sticker) {

        if (sticker != null) {
            boolean isFrame = ConfigManager.getInstance().isFrameCategory(sticker.group);
            int stickerState = ConfigManager.getInstance().getCategoryState("sticker", sticker.group);
            if (isFrame) {
                stickerState = ConfigManager.getInstance().getCategoryState("frame", sticker.group);
            }
            EventTracker.logTypedEvent("资源使用情况", "logokita_贴纸_" + sticker.group + "_" + sticker.name + "_" + stickerState + "_点击", "1.3");
        }

        if (stickerView != null) {
            hasChanges = true;
            // Snapshot taken before any change, so the sub-operation history can undo the
            // replacement.
            OperateStickerBean oldOperateStickerBean = new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker);
            if (ConfigManager.getInstance().nmCategories.contains(sticker.group)) {
                ((StickerImageView) stickerView.getContentView()).sticker.type = 202;
                ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
                ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = null;
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = Color.BLACK;
            } else if (((StickerImageView) stickerView.getContentView()).sticker.materialGroup != null && ((StickerImageView) stickerView.getContentView()).sticker.materialName != null) {
                ((StickerImageView) stickerView.getContentView()).sticker.type = 201;
            } else if (((StickerImageView) stickerView.getContentView()).sticker.type == 202 && "Chalk".equals(sticker.group) && canEdit) {
                ((StickerImageView) stickerView.getContentView()).sticker.type = 200;
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = Color.BLACK;
            }
            // The size and aspect are reset only when switching to a different image. Album images
            // and r006.webp are first made square using their larger side, and r006.webp then gets
            // a 3:1 aspect while every other image gets 1:1.
            if (!sticker.name.equalsIgnoreCase(currentStickerName)) {
                int max;
                max = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                if ("Album".equalsIgnoreCase(currentStickerGroup) || "r006.webp".equalsIgnoreCase(currentStickerName)) {
                    stickerView.resetCenteredContentSize(max, max);
                }
                float aspect = 1.0F;
                if ("r006.webp".equals(sticker.name)) {
                    aspect = 3.0F;
                }
                stickerView.setAspect(aspect);
                ((StickerImageView) stickerView.getContentView()).sticker.aspect = aspect;
            }

            ((StickerImageView) stickerView.getContentView()).sticker.stickerGroup = sticker.group;
            ((StickerImageView) stickerView.getContentView()).sticker.stickerName = sticker.name;

            // Looks in the bundled assets first and falls back to the downloaded file; if neither
            // loads, the old bitmap stays.
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + sticker.name);
            if (bitmap == null) {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(sticker.name).getPath());
            }
            if (bitmap != null) {
                ((StickerImageView) stickerView.getContentView()).setBitmap(bitmap);
            }

            SubOperateHelper.instance.doSubSticker(((StickerImageView) stickerView.getContentView()).sticker.index, oldOperateStickerBean, new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker));
            currentStickerGroup = sticker.group;
            currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
            updateStickerInfo();
        } else {
            hasChanges = true;
            if (backgroundLayer != null) {
                backgroundLayer.setShowBorderAndIcon(false);
                for (StickerView view : multiSelectedViews) {
                    view.setMultiSelected(false);
                }
            }
            StickerElement stickerElement = new StickerElement();
            stickerElement.stickerName = sticker.name;
            stickerElement.stickerGroup = sticker.group;
            stickerElement.stickerColor = Color.BLACK;
            if (ConfigManager.getInstance().nmCategories.contains(sticker.group)) {
                stickerElement.type = 202;
            } else {
                stickerElement.type = 202;
                if ("Chalk".equals(sticker.group) && canEdit) {
                    stickerElement.type = 200;
                    stickerElement.stickerColor = Color.BLACK;
                }
            }
            // The default box is 0.6 of the screen width, square, with its left edge at 0.2 of the
            // width so it is centred horizontally, and it is centred vertically. Example: with a
            // width of 1000 px the box is 600 px plus the handle size.
            int left = (int) (screenWidth * 0.2f - StickerView.handleSize / 2);
            int top = (int) (screenHeight - screenWidth * 0.6f - StickerView.handleSize) / 2;

            // Each sticker already at the default spot shifts the new one by 20dp down and to the
            // right, so stacked additions stay visible.
            if (idCache != null) {
                for (StickerView view : idCache) {
                    if (view.getX() == left && view.getY() == top) {
                        left += DisplayUtil.dipToPx(20.0F);
                        top += DisplayUtil.dipToPx(20.0F);
                    }
                }
            }
            boolean isFrame = ConfigManager.getInstance().isFrameCategory(sticker.group);
            if ("r006.webp".equals(sticker.name)) {
                // r006.webp uses a 3:1 box of 0.6 by 0.2 times the screen width, centred
                // vertically, and is checked again for overlap vertically only.
                top = (int) (screenHeight - screenWidth * 0.2f - StickerView.handleSize) / 2;
                if (idCache != null) {
                    for (StickerView view : idCache) {
                        if (view.getX() == left && view.getY() == top) {
                            top += DisplayUtil.dipToPx(20.0F);
                        }
                    }
                }
                this.stickerView = this.addStickerElement(left, top, (int) (screenWidth * 0.6 + StickerView.handleSize),
                        (int) (screenWidth * 0.2f + StickerView.handleSize), stickerElement, true, isFrame);
            } else {
                this.stickerView = this.addStickerElement(left, top, (int) (screenWidth * 0.6 + StickerView.handleSize),
                        (int) (screenWidth * 0.6f + StickerView.handleSize), stickerElement, true, isFrame);
            }
            stickerView.setShowBorderAndIcon(true);
            currentStickerGroup = sticker.group;
            currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
            if (template.stickerElements == null) {
                template.stickerElements = new ArrayList<StickerElement>();
            }
            if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).sticker);
            }
            if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).sticker);
            }
            template.stickerElements.add(stickerElement);
        }
        // Level values must follow the container order after the add or replace.
        updateElementLevels();
        ((StickerImageView) stickerView.getContentView()).sticker.aspect = 1f;
        if ("r006.webp".equals(sticker.name)) {
            ((StickerImageView) stickerView.getContentView()).sticker.aspect = 3f;
        }
        ((StickerImageView) stickerView.getContentView()).sticker.scenarios = null;
        ((StickerImageView) stickerView.getContentView()).sticker.styles = null;
    }

    @Override
    public void onStickerSelected(String category, boolean fromTab) {
        if (stickerPanel != null) {
            stickerPanel.isShowing = true;
            setBusy(true);
            onHeightChanged(controlBarHeight);

            // Without a selected sticker the panel is shown but nothing is loaded into it.
            if (stickerView == null) {
                return;
            }

            stickerPanel.showPanel(stickerView, false, true);
            SubOperateHelper.instance.clearFilter();
            SubOperateHelper.instance.setMode(0);
            refreshSubOperateButtons();

            if (!TextUtils.isEmpty(category)) {
                // 非标签页触发时：普通类别自动弹出材质弹窗，nm类别则收起面板并取消选中
                if (fromTab || ConfigManager.getInstance().nmCategories.contains(category)) {
                    if (!fromTab) {
                        stickerPanel.hidePanel(false);
                        showLayerList();
                        for (StickerView view : textViews) {
                            view.setShowBorderAndIcon(false);
                        }
                        for (StickerView view : idCache) {
                            view.setShowBorderAndIcon(false);
                        }
                        textView = null;
                        stickerView = null;
                    }
                } else {
                    EventTracker.logEvent("编辑页筛选器完成率_自动弹出材质弹窗");
                    stickerPanel.openDiskTab();
                }
            }
        }
    }

    @Override
    public void onStickerLocked(String group) {
        Intent intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("type", "sticker");
        startActivityForResult(intent, REQUEST_CODE_BUY);
    }

    @Override
    public void onLayerSelected(BaseElement element) {
        for (StickerView view : idCache) {
            if (view.getContentView() instanceof StrokeTextView) {
                if (((StrokeTextView) view.getContentView()).getTextElement().index == element.index) {
                    selectView(view);
                    return;
                }
            } else if (view.getContentView() instanceof StickerImageView) {
                if (((StickerImageView) view.getContentView()).sticker.index == element.index) {
                    selectView(view);
                    return;
                }
            }
        }
    }

    @Override
    public void onLayersSwapped(BaseElement elementA, BaseElement elementB) {
        Log.e("EditActivity", "onChange: " + contentContainer.getChildCount());
        Log.e("EditActivity", "onChange: " + elementA.level + " " + elementB.level);

        if (!multiLayerUsed) {
            EventTracker.logLocationEvent("多图层_使用", "2.3.0");
        }
        multiLayerUsed = true;
        viewCache.clear();
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View child = contentContainer.getChildAt(i);
            viewCache.put(i, child);
        }
        int fromLevel = Math.min(elementA.level, elementB.level);

        viewCache.put(elementA.level, contentContainer.getChildAt(elementB.level));
        viewCache.put(elementB.level, contentContainer.getChildAt(elementA.level));

        // bringChildToFront moves a view to the top, so re-raising every view from the lower
        // swapped level upward in map order rebuilds the stack with A and B exchanged; views below
        // fromLevel keep their place. Example: levels 1 and 3 of 5 children swap, so positions
        // 1..4 are raised in the order old3, old2, old1, old4.
        for (int i = fromLevel; i < contentContainer.getChildCount(); i++) {
            contentContainer.bringChildToFront(viewCache.get(i));
        }
        // Levels are re-read from the container after reordering so each element's level matches
        // its view's new position.
        updateElementLevels();
        if (backgroundPanel != null && backgroundPanel.visible) {
            backgroundPanel.collapse();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active) {
            albumAdjustPanel.animatePanelHeight();
        }
        if (stickerPanel != null && stickerPanel.isShowing) {
            stickerPanel.animatePanelToDefault();
        }
        if (activeTextLayer != null && activeTextLayer.panelShown) {
            activeTextLayer.collapsePanel();
        }
        if (adjustPanel != null && adjustPanel.panelVisible) {
            adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onDragStarted() {
        allElements.clear();
        if (contentContainer.getChildCount() > 0) {
            updateElementLevels();
            // Walks from the top child down, so snapshot index 0 is the front-most view;
            // onDragEnded walks the same way so the two lists line up by position.
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--) {
                View child = contentContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    if (((StickerView) child).getContentView() instanceof StrokeTextView) {
                        StrokeTextView strokeTextView = (StrokeTextView) ((StickerView) child).getContentView();
                        strokeTextView.syncTextToElement();
                        ((StickerView) child).saveConstraints();
                        if (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement() != null) {
                            ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level = contentContainer.indexOfChild((StickerView) child);
                        }
                        TextElement textElement = (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement());
                        TextElement copyTextElement = new TextElement();
                        textElement.copy(copyTextElement);
                        // index and level are set again after copy() so the snapshot keeps the
                        // identity and position used to match and restore layers.
                        copyTextElement.index = textElement.index;
                        copyTextElement.level = textElement.level;
                        allElements.add(copyTextElement);
                    } else if (((StickerView) child).getContentView() instanceof StickerImageView) {
                        ((StickerView) child).saveConstraints();
                        if (((StickerImageView) ((StickerView) child).getContentView()).sticker != null) {
                            ((StickerImageView) ((StickerView) child).getContentView()).sticker.level = contentContainer.indexOfChild((StickerView) child);
                        }
                        StickerElement sticker = ((StickerImageView) ((StickerView) child).getContentView()).sticker;
                        StickerElement stickerElement = new StickerElement();
                        sticker.copy(stickerElement);
                        stickerElement.index = sticker.index;
                        stickerElement.level = sticker.level;
                        allElements.add(stickerElement);
                    }
                }
            }
        }

    }

    @Override
    public void onDragEnded() {
        textElements.clear();
        if (contentContainer.getChildCount() > 0) {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--) {
                View child = contentContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    if (((StickerView) child).getContentView() instanceof StrokeTextView) {
                        StrokeTextView strokeTextView = (StrokeTextView) ((StickerView) child).getContentView();
                        strokeTextView.syncTextToElement();
                        ((StickerView) child).saveConstraints();
                        if (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement() != null) {
                            ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level = contentContainer.indexOfChild((StickerView) child);
                        }
                        TextElement textElement = (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement());
                        TextElement copyTextElement = new TextElement();
                        textElement.copy(copyTextElement);
                        copyTextElement.index = textElement.index;
                        copyTextElement.level = textElement.level;
                        textElements.add(copyTextElement);
                    } else if (((StickerView) child).getContentView() instanceof StickerImageView) {
                        ((StickerView) child).saveConstraints();
                        if (((StickerImageView) ((StickerView) child).getContentView()).sticker != null) {
                            ((StickerImageView) ((StickerView) child).getContentView()).sticker.level = contentContainer.indexOfChild((StickerView) child);
                        }
                        StickerElement sticker = ((StickerImageView) ((StickerView) child).getContentView()).sticker;
                        StickerElement stickerElement = new StickerElement();
                        sticker.copy(stickerElement);
                        stickerElement.index = sticker.index;
                        stickerElement.level = sticker.level;
                        textElements.add(stickerElement);
                    }
                }
            }
        }
        boolean isChang = false;
        // Compares by position; allElements must be at least as long as textElements, or get(i)
        // throws, so a drag must start before it ends and no view may be added in between.
        for (int i = textElements.size() - 1; i >= 0; i--) {
            BaseElement oldElement = allElements.get(i);
            BaseElement newElement = textElements.get(i);
            // Any position whose element identity differs means the layers were reordered.
            if (oldElement.index != newElement.index) {
                isChang = true;
                break;
            }
        }
        if (isChang) {
            // While any edit panel is open the change goes to the sub-operation history; with no
            // panel open it goes to the main history.
            if (backgroundPanel != null && backgroundPanel.visible) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (stickerPanel != null && stickerPanel.isShowing) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (adjustPanel != null && adjustPanel.panelVisible) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (activeTextLayer != null && activeTextLayer.panelShown) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (colorPicker != null && colorPicker.shown) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else {
                OperateHelper.instance.doLayer(allElements, textElements);
            }
        }
    }

    /**
     * Restores stacking order from a list of snapshotted elements: each view's element takes its
     * saved level by matching index, then the views are raised in level order.
     */
    private void restoreLayerOrder(List<BaseElement> oldDatas) {
        // Only NullPointerException is caught, so other failures still propagate.
        try {
            if (contentContainer.getChildCount() > 0) {
                viewCache.clear();
                for (int i = 0; i < contentContainer.getChildCount(); i++) {
                    View child = contentContainer.getChildAt(i);
                    // A child that is not a recognised sticker or text view keeps level -1 and is
                    // stored under that key, so it is never raised by the loop below.
                    int tmpLevel = -1;
                    if (child != null) {
                        if (child instanceof StickerView) {
                            if (((StickerView) child).getContentView() instanceof StrokeTextView) {
                                for (BaseElement oldData : oldDatas) {
                                    if (oldData.index == ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().index) {
                                        ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level = oldData.level;
                                        break;
                                    }
                                }
                                tmpLevel = ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level;
                                Log.e("1111111111", "StrokeTextView: " + tmpLevel);
                            } else if (((StickerView) child).getContentView() instanceof StickerImageView) {
                                for (BaseElement oldData : oldDatas) {
                                    if (oldData.index == ((StickerImageView) ((StickerView) child).getContentView()).sticker.index) {
                                        ((StickerImageView) ((StickerView) child).getContentView()).sticker.level = oldData.level;
                                        break;
                                    }
                                }
                                tmpLevel = ((StickerImageView) ((StickerView) child).getContentView()).sticker.level;
                                Log.e("1111111111", "StickerImageView: " + tmpLevel);
                            }
                        }

                        viewCache.put(tmpLevel, child);
                    }
                }
                // Raising levels 0, 1, 2... one after another leaves the highest level on top. A
                // missing level gives a null view, and the resulting NullPointerException is
                // caught below, which stops the reordering at that level.
                for (int i = 0, size = contentContainer.getChildCount(); i < size; i++) {
                    View view = viewCache.get(i);
                    contentContainer.bringChildToFront(view);
                }
            }
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Converts the point into magnifier coordinates in place, so the caller's point is changed,
     * and then tests whether it lies inside the magnifier bounds, edges included.
     */
    private boolean isPointInMagnifier(PointF point) {
        ViewUtils.convertPoint(point, container, magnifierView);
        return 0 <= point.x && point.x <= magnifierView.getWidth() && 0 <= point.y && point.y <= magnifierView.getHeight();
    }

    /**
     * Moves the magnifier to the other side so it does not sit under the finger: 14dp from the
     * left edge, or 114dp from the right edge, which leaves 14dp of margin for a 100dp-wide view.
     */
    private void toggleMagnifierSide() {
        magnifierOnLeft ^= true;
        if (magnifierOnLeft) {
            magnifierView.setX(ScreenUtil.dpToPx(14.0F));
        } else {
            magnifierView.setX(container.getWidth() - ScreenUtil.dpToPx(114.0F));
        }
    }

    /// SavePanelListener

    @Override
    public void onCloseClick() {
        btDownload.setEnabled(true);
        saveMask.setVisibility(View.GONE);
        if (needsRefresh) {
            toggleLayerPanel(true);
        }
    }

    @Override
    public void onRoundClick() {
        // Runtime storage permission is checked only above API 22; older versions save directly.
        if (Build.VERSION.SDK_INT > 22) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // 检测是否有存储权限
            boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                saveWork(false, false);
            } else {
                // 弹窗申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        } else {
            saveWork(false, false);
        }
    }

    @Override
    public void onCircleClick() {
        if (Build.VERSION.SDK_INT > 22) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // 检测是否有存储权限
            boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                saveWork(false, true);
            } else {
                // 弹窗申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        } else {
            saveWork(false, true);
        }
    }

    @Override
    public void onTransparentClick() {
        if (Build.VERSION.SDK_INT > 22) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                saveWork(true, false);
            } else {
                // 弹窗申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        } else {
            saveWork(true, false);
        }
    }

    /// DrawMagnifierCallback

    @Override
    public void drawMagnifier(Canvas canvas, Paint bGPaint, Path bGPath, int toWhich) {
        Log.e("EditActivity", "onDrawMagnifierCanvas: " + toWhich);

        // Draws nothing until both a touch point and an anchor are set.
        if (MagnifierState.instance.touchPoint != null && MagnifierState.instance.anchor != null) {
            bGPath.reset();
            bGPath.addRect(new RectF(0, 0, ScreenUtil.dpToPx(100.0F), ScreenUtil.dpToPx(100.0F)), Path.Direction.CCW);
            canvas.save();
            // Scales the container 1.25x around the touch point and then shifts it by touch minus
            // anchor, so the content under the anchor appears magnified in the 100dp square.
            canvas.scale(1.25f, 1.25f, MagnifierState.instance.touchPoint[0], MagnifierState.instance.touchPoint[1]);
            canvas.translate(MagnifierState.instance.touchPoint[0] - MagnifierState.instance.anchor[0],
                    MagnifierState.instance.touchPoint[1] - MagnifierState.instance.anchor[1]);
            container.draw(canvas);
            // restore() matches the save() above so the scale and translation do not leak into
            // later drawing on this canvas.
            canvas.restore();
        }
    }

    @Override
    public void onClick2(StickerHelperView stickerHelperView) {

    }
}
