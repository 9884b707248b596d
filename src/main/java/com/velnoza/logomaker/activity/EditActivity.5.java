package com.velnoza.logomaker.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.SavePanel;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends AppCompatActivity implements View.OnClickListener,
        LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback,
        BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener,
        KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback,
        StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener,
        StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {

    public static int screenWidth;
    public static float defaultStrokeWidth = 25.0f;
    public static int controlBarHeight;
    @BindView(com.velnoza.logomaker.R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(com.velnoza.logomaker.R.id.mask)
    View mask;

    @BindView(com.velnoza.logomaker.R.id.rvListLayers)
    RecyclerView rvListLayers;
    CropOverlayView menuView;
    private StickersLayout contentContainer;
    private StickerHelperView backgroundLayer;

    private StickerView stickerView;
    private List<StickerView> elementViews = new ArrayList<>();
    private List<StickerView> multiSelectedViews = new ArrayList<>();
    private StickerEditPanel stickerPanel;

    private StickerEditPanel2 albumAdjustPanel;
    private StickerFilterPanel activeTextLayer;

    private StickerView textView;
    private List<StickerView> textViews = new ArrayList<>();
    private TextEditPanel adjustPanel;
    private boolean hasChanges = false;
    private BackgroundEditPanel backgroundPanel;
    private Template template;
    private KeyboardInputPanel colorPanel;
    private String currentStickerGroup;
    private String currentStickerName;
    private List<BaseElement> layerElements = new ArrayList<>();
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private LayerListAdapter layerAdapter;
    private List<StickerView> layerViews = new ArrayList<>();

    /**
     * Removes a text or sticker view from the canvas. Unless {@code needSave} is set, a snapshot of
     * all elements is recorded first so the deletion can be undone.
     */
    public void deleteView(StickerView stickerView, boolean needSave) {
        this.hasChanges = true;
        if (stickerView.contentType == 2) {
            if (!needSave) {
                this.allElements.clear();
                if (this.contentContainer.getChildCount() > 0) {
                    updateElementLevels();
                    // Children are walked from the top of the z-order down, so allElements holds
                    // the snapshot in reverse drawing order; each element's level is set to its
                    // child index first so the order can be rebuilt on undo.
                    int i = this.contentContainer.getChildCount() - 1;
                    while (i >= 0) {
                        View childAt = this.contentContainer.getChildAt(i);
                        if (childAt != null && (childAt instanceof StickerView)) {
                            StickerView element = (StickerView) childAt;
                            if (element.getContentView() instanceof StrokeTextView) {
                                StrokeTextView contentView = (StrokeTextView) element.getContentView();
                                contentView.syncTextToElement();
                                element.saveConstraints();
                                if (contentView.getTextElement() != null) {
                                    contentView.getTextElement().level = this.contentContainer.indexOfChild(element);
                                }
                                TextElement textElement = ((StrokeTextView) element.getContentView()).getTextElement();
                                // The snapshot stores a fresh copy, not the live element, so later
                                // edits to the view do not change the undo record; index and level
                                // are set after copy() so the stored element keeps the live
                                // element's identity and z-position.
                                TextElement storeElement = new TextElement();
                                textElement.copy(storeElement);
                                storeElement.index = textElement.index;
                                storeElement.level = textElement.level;
                                this.allElements.add(storeElement);
                            } else if (element.getContentView() instanceof StickerImageView) {
                                element.saveConstraints();
                                if (((StickerImageView) element.getContentView()).sticker != null) {
                                    ((StickerImageView) element.getContentView()).sticker.level = this.contentContainer.indexOfChild(element);
                                }
                                StickerElement sticker = ((StickerImageView) element.getContentView()).sticker;
                                StickerElement storeElement = new StickerElement();
                                sticker.copy(storeElement);
                                storeElement.index = sticker.index;
                                storeElement.level = sticker.level;
                                this.allElements.add(storeElement);
                            }
                        }
                        i--;
                    }
                }
                // The delete is recorded for undo only while the text panel is open and not in its
                // creating state, so removing a text that was never committed leaves no undo
                // entry.
                if (!(this.adjustPanel == null || !this.adjustPanel.panelVisible || this.adjustPanel.isCreating())) {
                    OperatePositionBean bean = new OperatePositionBean(stickerView);
                    OperateHelper.instance.doDeleteText(((StrokeTextView) stickerView.getContentView()).getTextElement(), bean, this.allElements);
                }
            }
            // The view is cleared from every list, the container, the template and the layer list,
            // and its cached image file is deleted, so no stale reference keeps drawing or saving
            // it.
            this.textView = null;
            this.textViews.remove(stickerView);
            this.elementViews.remove(stickerView);
            this.contentContainer.removeView(stickerView);
            // The text element is read from the content view after the view is removed from the
            // container; this relies on removeView leaving the content view attached to the
            // StickerView.
            FileUtil.deleteFile(((StrokeTextView) stickerView.getContentView()).getTextElement().imagePath);
            this.template.textElements.remove(((StrokeTextView) stickerView.getContentView()).getTextElement());
            this.layerElements.remove(((StrokeTextView) stickerView.getContentView()).getTextElement());
            this.layerAdapter.setSelectedElement((BaseElement) null);
            if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
                this.adjustPanel.hideTextPanel(true);
                showLayerList();
            }
            if (this.colorPanel != null && this.colorPanel.isShowing()) {
                KeyboardUtils.hideSoftInput(this.colorPanel.inputField, this);
                this.colorPanel.hide();
            }
        } else if (stickerView.contentType == 1) {
            if (!needSave) {
                this.allElements.clear();
                if (this.contentContainer.getChildCount() > 0) {
                    updateElementLevels();
                    int i = this.contentContainer.getChildCount() - 1;
                    while (i >= 0) {
                        View childAt = this.contentContainer.getChildAt(i);
                        if (childAt != null && (childAt instanceof StickerView)) {
                            StickerView sticker2 = (StickerView) childAt;
                            if (sticker2.getContentView() instanceof StrokeTextView) {
                                StrokeTextView contentView = (StrokeTextView) sticker2.getContentView();
                                contentView.syncTextToElement();
                                sticker2.saveConstraints();
                                if (contentView.getTextElement() != null) {
                                    contentView.getTextElement().level = this.contentContainer.indexOfChild(sticker2);
                                }
                                TextElement textElement = ((StrokeTextView) sticker2.getContentView()).getTextElement();
                                TextElement elementStore = new TextElement();
                                textElement.copy(elementStore);
                                elementStore.index = textElement.index;
                                elementStore.level = textElement.level;
                                this.allElements.add(elementStore);
                            } else if (sticker2.getContentView() instanceof StickerImageView) {
                                sticker2.saveConstraints();
                                if (((StickerImageView) sticker2.getContentView()).sticker != null) {
                                    ((StickerImageView) sticker2.getContentView()).sticker.level = this.contentContainer.indexOfChild(sticker2);
                                }
                                StickerElement sticker3 = ((StickerImageView) sticker2.getContentView()).sticker;
                                StickerElement elementStore = new StickerElement();
                                sticker3.copy(elementStore);
                                elementStore.index = sticker3.index;
                                elementStore.level = sticker3.level;
                                this.allElements.add(elementStore);
                            }
                        }
                        i--;
                    }
                }
                // With the regular sticker panel open, the delete is recorded as a non-frame
                // sticker (false); with the album panel active it is recorded as a frame (true). A
                // cleared selection, or an album panel with no sticker, records nothing.
                if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                    if (!this.stickerPanel.isSelectionCleared()) {
                        OperatePositionBean bean = new OperatePositionBean(stickerView);
                        OperateHelper.instance.doDeleteSticker(false, ((StickerImageView) stickerView.getContentView()).sticker, bean, this.allElements);
                    }
                } else if (this.albumAdjustPanel != null && this.albumAdjustPanel.active && !this.albumAdjustPanel.isNoSticker()) {
                    OperatePositionBean bean = new OperatePositionBean(stickerView);
                    OperateHelper.instance.doDeleteSticker(true, ((StickerImageView) stickerView.getContentView()).sticker, bean, this.allElements);
                }
            }
            this.stickerView = null;
            this.elementViews.remove(stickerView);
            this.contentContainer.removeView(stickerView);
            StickerElement sticker = ((StickerImageView) stickerView.getContentView()).sticker;
            FileUtil.deleteFile(sticker.imagePath);
            this.template.stickerElements.remove(sticker);
            this.layerElements.remove(sticker);
            this.layerAdapter.setSelectedElement((BaseElement) null);
            if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                this.stickerPanel.hidePanel(true);
                showLayerList();
            }
            // Closing the filter panel may return to the sticker panel, so the sticker panel is
            // checked again and closed afterwards.
            if (this.activeTextLayer != null && this.activeTextLayer.panelShown) {
                this.activeTextLayer.hidePanel(true, false);
                if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                    this.stickerPanel.hidePanel(true);
                    showLayerList();
                }
            }
            if (this.albumAdjustPanel != null && this.albumAdjustPanel.active) {
                this.albumAdjustPanel.hide(true);
                showLayerList();
            }
        }
        // Levels are recomputed at the end so the remaining elements match the container's new
        // child order after removal.
        updateElementLevels();
    }

    /**
     * Adds a copy of the given view, shifted by 20dp, without selecting it.
     */
    public StickerView duplicateView(StickerView stickerView) {
        // The copy is placed 20dp right and down from the source so it does not sit exactly on top
        // of it; for example, with a source at (100, 100) and 3x density, the copy starts at (160,
        // 160).
        int left = (int) (stickerView.getX() + DisplayUtil.dipToPx(20.0f));
        int top = (int) (stickerView.getY() + DisplayUtil.dipToPx(20.0f));
        int width = stickerView.getWidth();
        int height = stickerView.getHeight();
        float rotation = stickerView.getRotation();
        StickerElement copyElement;
        if (stickerView.getContentView() instanceof StickerImageView) {
            // The source's border is hidden so that only the new copy appears selected.
            stickerView.setShowBorderAndIcon(false);
            copyElement = new StickerElement();
            ((StickerImageView) stickerView.getContentView()).sticker.copy(copyElement);
            // The live view rotation overrides the copied value, since the view may have been
            // rotated after its element was last saved.
            copyElement.roration = rotation;
            // Album stickers point at a file inside the template folder, so that file is
            // duplicated and the copy gets its own path; deleting either sticker later then
            // removes only its own file.
            if ("Album".equalsIgnoreCase(copyElement.stickerGroup)) {
                String copyPath = FileUtil.createImagePath(this.template.templatePath, null);
                FileUtil.copyFile(new File(copyElement.stickerName), new File(copyPath), Boolean.valueOf(true));
                copyElement.stickerName = copyPath;
            }
            this.template.stickerElements.add(copyElement);
            this.currentStickerName = copyElement.stickerName;
            this.currentStickerGroup = copyElement.stickerGroup;
            // Frame stickers and ordinary stickers differ only in the flag passed on; the copy is
            // added unselected, unlike onCopy.
            if (ConfigManager.getInstance().isFrameCategory(copyElement.stickerGroup)) {
                return addStickerElementInternal(left, top, width, height, copyElement, false, true, true);
            }
            return addStickerElementInternal(left, top, width, height, copyElement, false, false, true);
        } else if (!(stickerView.getContentView() instanceof StrokeTextView)) {
            // A view holding neither an image nor text is not copied, and null is returned.
            return null;
        } else {
            stickerView.setShowBorderAndIcon(false);
            TextElement element = new TextElement();
            ((StrokeTextView) stickerView.getContentView()).getTextElement().copy(element);
            element.roration = rotation;
            this.template.textElements.add(element);
            return addTextElement(left, top, width, height, element, false);
        }
    }

    @Override
    public void onCopy(StickerView stickerView) {
        int left = (int) (stickerView.getX() + DisplayUtil.dipToPx(20.0f));
        int top = (int) (stickerView.getY() + DisplayUtil.dipToPx(20.0f));
        int width = stickerView.getWidth();
        int height = stickerView.getHeight();
        float rotation = stickerView.getRotation();
        if (stickerView.getContentView() instanceof StickerImageView) {
            // Copying is refused when the source sticker or text cannot be selected, so a locked
            // element cannot be duplicated.
            if (!canSelectSticker(((StickerImageView) stickerView.getContentView()).sticker)) {
                return;
            }
            stickerView.setShowBorderAndIcon(false);
            StickerElement copyElement = new StickerElement();
            ((StickerImageView) stickerView.getContentView()).sticker.copy(copyElement);
            copyElement.roration = rotation;
            if ("Album".equalsIgnoreCase(copyElement.stickerGroup)) {
                String copyPath = FileUtil.createImagePath(this.template.templatePath, null);
                FileUtil.copyFile(new File(copyElement.stickerName), new File(copyPath), Boolean.valueOf(true));
                copyElement.stickerName = copyPath;
            }
            this.template.stickerElements.add(copyElement);
            this.currentStickerName = copyElement.stickerName;
            this.currentStickerGroup = copyElement.stickerGroup;
            if (ConfigManager.getInstance().isFrameCategory(copyElement.stickerGroup)) {
                // An open edit is committed before the new copy is added, so the copy's panel does
                // not overwrite changes that are still pending on the source.
                if (this.albumAdjustPanel != null && this.albumAdjustPanel.active) {
                    this.albumAdjustPanel.commitStickerEdit();
                }
                addStickerElement(left, top, width, height, copyElement, true, true);
            } else {
                if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                    this.stickerPanel.notifyStickerEdited();
                }
                if (this.stickerPanel != null && this.activeTextLayer != null && this.activeTextLayer.panelShown) {
                    this.stickerPanel.notifyStickerEdited();
                    // With the filter panel open, the pending filter sub-operations are cleared
                    // before the copy takes over the selection, and the sub-operation buttons are
                    // refreshed to match.
                    SubOperateHelper.instance.clearFilter();
                    refreshSubOperateButtons();
                }
                addStickerElement(left, top, width, height, copyElement, true, false);
            }
        } else if (stickerView.getContentView() instanceof StrokeTextView) {
            if (!canSelectText(((StrokeTextView) stickerView.getContentView()).getTextElement())) {
                return;
            }
            stickerView.setShowBorderAndIcon(false);
            TextElement element = new TextElement();
            ((StrokeTextView) stickerView.getContentView()).getTextElement().copy(element);
            element.roration = rotation;
            this.template.textElements.add(element);
            if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
                this.adjustPanel.commitChanges();
            }
            this.textView = addTextElement(left, top, width, height, element, true);
        }
        // Levels are refreshed after any copy, even one that returned early for an unknown view
        // type, and the document is then marked as changed.
        updateElementLevels();
        this.hasChanges = true;
        com.prilaren.googleanalysis.EventTracker.logLocationEvent("复制功能_点击", "2.3.0");
    }

    @Override
    public void onLongPress(StickerView stickerView) {
        Log.e("===", "onStickerClick: ");
        if (this.backgroundLayer != null) {
            this.backgroundLayer.setShowBorderAndIcon(false);
            // Any multi-selection is cleared before a single element is selected.
            for (StickerView otherView : this.multiSelectedViews) {
                otherView.setMultiSelected(false);
            }
        }
        if (stickerView == this.stickerView || stickerView == this.textView) {
            // A tap on the view that is already selected goes on to the next view in the layer list
            if (this.layerViews.size() > 1) {
                int position = this.layerViews.indexOf(stickerView);
                Log.e("EditActivity", "onStickerClick111: " + position + " " + this.layerViews.size());
                // Tapping the selected view again passes selection to the next view in layerViews
                // by recursing with that view; the last view and a view absent from the list
                // (index -1) stop the chain, so recursion ends after at most size - 1 steps.
                if (position != -1 && position != this.layerViews.size() - 1) {
                    if (position < this.layerViews.size() - 1) {
                        onLongPress(this.layerViews.get(position + 1));
                    } else {
                        // The computed index is never used, so a tap on the last view in the layer
                        // list does nothing further.
                        int lastButOne = this.layerViews.size() - 2;
                    }
                }
            }
        } else if (stickerView.contentType == 2) {
            // A second tap on the text that is already selected opens the keyboard input panel;
            // the dim mask is shown (visibility 0 is VISIBLE) to block the canvas while typing.
            if (stickerView == this.textView) {
                if (this.colorPanel == null) {
                    this.colorPanel = new KeyboardInputPanel(this.rlMain, 0, this);
                }
                KeyboardUtils.showSoftInput(this.colorPanel.inputField, this);
                this.colorPanel.show(false);
                this.colorPanel.inputField.requestFocus();
                this.mask.setVisibility(0);
            } else {
                // Selection stops when the current selection cannot be released, which keeps two
                // elements from being selected at once.
                if (!tryDeselectAll()) {
                    return;
                }
                this.layerAdapter.setSelectedElement(((StrokeTextView) stickerView.getContentView()).getTextElement());
                // The layer list scrolls to the newly selected element's row.
                this.rvListLayers.scrollToPosition(this.layerAdapter.getSelectedPosition());
                stickerView.setShowBorderAndIcon(true);
                this.textView = stickerView;
                this.stickerView = null;
                if (this.adjustPanel == null) {
                    this.adjustPanel = new TextEditPanel(this, this.rlMain, controlBarHeight, this, this);
                    // The listener records each value when a drag starts and sends start and end
                    // together to SubOperateHelper, so each drag becomes one undoable step. Each
                    // type number selects a separate start field: 0 size/opacity, 1 rotate, 2 line
                    // spacing/curve, 3 stroke, 4 shadow.
                    this.adjustPanel.setAdjustTouchListener(new TextEditPanel.AdjustTouchListener() {
                        int opacityStart;
                        int rotateAngleStart;
                        int curveStart;
                        int strokeColorStart;
                        int shadowColorStart;
                        float sizeStart;
                        float rotateStart;
                        float lineSpacingStart;
                        float wordSpacingStart;
                        float shadowStart;

                        @Override
                        public void onAdjustStart(float value, int type) {
                            if (type == 0) {
                                this.sizeStart = value;
                            } else if (type == 1) {
                                this.rotateStart = value;
                            } else if (type == 2) {
                                this.lineSpacingStart = value;
                            } else if (type == 3) {
                                this.wordSpacingStart = value;
                            } else if (type == 4) {
                                this.shadowStart = value;
                            }
                        }

                        @Override
                        public void onAdjustEnd(float value, int type) {
                            // The end is ignored when no text is selected, because the text
                            // element's index is needed to record the step.
                            if (EditActivity.this.textView != null) {
                                if (type == 0) {
                                    SubOperateHelper.instance.doSize(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.sizeStart, value);
                                } else if (type == 1) {
                                    SubOperateHelper.instance.doSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.rotateStart, value);
                                } else if (type == 2) {
                                    SubOperateHelper.instance.doLineSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.lineSpacingStart, value);
                                } else if (type == 3) {
                                    SubOperateHelper.instance.doStroke(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.wordSpacingStart, value);
                                } else if (type == 4) {
                                    SubOperateHelper.instance.doShadow(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowStart, value);
                                }
                            }
                        }

                        @Override
                        public void onAdjustStart(int value, int type) {
                            if (type == 0) {
                                this.opacityStart = value;
                            } else if (type == 1) {
                                this.rotateAngleStart = value;
                            } else if (type == 2) {
                                this.curveStart = value;
                            } else if (type == 3) {
                                this.strokeColorStart = value;
                            } else if (type == 4) {
                                this.shadowColorStart = value;
                            }
                        }

                        @Override
                        public void onAdjustEnd(int value, int type) {
                            if (EditActivity.this.textView != null) {
                                if (type == 0) {
                                    SubOperateHelper.instance.doOpacity(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.opacityStart, value);
                                } else if (type == 1) {
                                    SubOperateHelper.instance.doRotate(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.rotateAngleStart, value);
                                } else if (type == 2) {
                                    SubOperateHelper.instance.doCurve(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.curveStart, value);
                                } else if (type == 3) {
                                    SubOperateHelper.instance.doStrokeColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.strokeColorStart, value);
                                } else if (type == 4) {
                                    SubOperateHelper.instance.doShadowColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowColorStart, value);
                                }
                            }
                        }
                    });
                }
                hideTopBar(controlBarHeight);
                // The default is reset when it is zero, because it is used as a divisor for the
                // size ratio below.
                if (defaultStrokeWidth == 0.0f) {
                    defaultStrokeWidth = 25.0f;
                }
                int rotationTemp;
                // The rotation is mapped from 0..360 to -180..180 for the panel's ruler; for
                // example, 270 becomes -90 and 180 stays 180.
                if (this.textView.getRotation() > 180.0f) {
                    rotationTemp = (int) (this.textView.getRotation() - 360.0f);
                } else {
                    rotationTemp = (int) this.textView.getRotation();
                }
                // The panel receives font size as a ratio to defaultStrokeWidth; for example, a
                // fontSize of 50 with the default 25 gives 2.0.
                this.adjustPanel.showPanel(stickerView, (((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize / defaultStrokeWidth), rotationTemp, false);
                SubOperateHelper.instance.setMode(0);
                refreshSubOperateButtons();
            }
        } else if (stickerView.contentType == 1) {
            if (!tryDeselectAll()) {
                return;
            }
            StickerElement currentItem = ((StickerImageView) stickerView.getContentView()).sticker;
            this.layerAdapter.setSelectedElement(currentItem);
            this.rvListLayers.scrollToPosition(this.layerAdapter.getSelectedPosition());

            stickerView.setShowBorderAndIcon(true);
            this.stickerView = stickerView;
            this.textView = null;
            // The category is looked up again by name each time a sticker is selected, and that
            // result chooses between the plain sticker panel and the frame (album) panel.
            currentItem.stickerGroup = ConfigManager.getInstance().getStickerCategory(currentItem.stickerName);
            currentItem.materialGroup = ConfigManager.getInstance().getMaterialCategory(currentItem.materialName);
            if (TextUtils.isEmpty(currentItem.stickerGroup) || !ConfigManager.getInstance().isFrameCategory(currentItem.stickerGroup)) {
                if (this.stickerPanel == null) {
                    this.stickerPanel = new StickerEditPanel(this.rlMain, controlBarHeight, this, this);
                    this.stickerPanel.setAdjustListener(new StickerEditPanel.AdjustListener() {
                        int opacityStart;
                        float sizeStart;
                        float rotateStart;

                        @Override
                        public void onRulerTouchStart(float value, int tag) {
                            if (tag == 0) {
                                this.sizeStart = value;
                            } else {
                                this.rotateStart = value;
                            }
                        }

                        @Override
                        public void onRulerTouchEnd(float value, int tag) {
                            if (EditActivity.this.stickerView != null) {
                                if (tag == 0) {
                                    SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, value);
                                } else {
                                    SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, value);
                                }
                            }
                        }

                        @Override
                        public void onOpacityTouchStart(int value) {
                            this.opacityStart = value;
                        }

                        @Override
                        public void onOpacityTouchEnd(int value) {
                            if (EditActivity.this.stickerView != null) {
                                SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, value);
                            }
                        }
                    });
                }
                hideTopBar(controlBarHeight);
                // A missing group defaults to "Basic" so later category checks always have a
                // value.
                if (((StickerImageView) this.stickerView.getContentView()).sticker != null && ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup == null) {
                    ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup = "Basic";
                }
                int rotation;
                if (this.stickerView.getRotation() > 180.0f) {
                    rotation = (int) (this.stickerView.getRotation() - 360.0f);
                } else {
                    rotation = (int) this.stickerView.getRotation();
                }
                // The panel's size value is the width without the handle, divided by a reference
                // of 60% of the screen width; for tall stickers (aspect below 1) the reference is
                // scaled by the aspect. For example, a width of 700 with a handle of 40 on a
                // 1000px screen, at aspect 1.0 or more, gives 660 / 600 = 1.1.
                float aspect = this.stickerView.getAspect();
                if (aspect >= 1.0f) {
                    float maskSize = screenWidth * 0.6f;
                    this.stickerPanel.showWithSticker(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskSize, rotation, false);
                } else {
                    float maskSize = screenWidth * 0.6f * aspect;
                    this.stickerPanel.showWithSticker(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskSize, rotation, false);
                }
            } else {
                if (this.albumAdjustPanel == null) {
                    this.albumAdjustPanel = new StickerEditPanel2(this.rlMain, controlBarHeight, this, this);
                    this.albumAdjustPanel.setEditPanelListener(new StickerEditPanel2.EditPanelListener() {
                        int opacityStart;
                        float sizeStart;
                        float rotateStart;

                        @Override
                        public void onSizeDragStart(float value, int tag) {
                            if (tag == 0) {
                                this.sizeStart = value;
                            } else {
                                this.rotateStart = value;
                            }
                        }

                        @Override
                        public void onSizeDragEnd(float value, int tag) {
                            if (EditActivity.this.stickerView != null) {
                                if (tag == 0) {
                                    SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, value);
                                } else {
                                    SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, value);
                                }
                            }
                        }

                        @Override
                        public void onOpacityDragStart(int value) {
                            this.opacityStart = value;
                        }

                        @Override
                        public void onOpacityDragEnd(int value) {
                            if (EditActivity.this.stickerView != null) {
                                SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, value);
                            }
                        }
                    });
                }
                hideTopBar(controlBarHeight);
                if (((StickerImageView) this.stickerView.getContentView()).sticker != null) {
                    if (((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup == null) {
                        ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup = "Basic";
                    }
                    // The group was already defaulted just above, so the null check here always
                    // takes the group value.
                    this.currentStickerGroup = ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup == null ? "Basic" : ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup;
                    this.currentStickerName = ((StickerImageView) this.stickerView.getContentView()).sticker.stickerName;
                }
                int rotation;
                if (this.stickerView.getRotation() > 180.0f) {
                    rotation = (int) (this.stickerView.getRotation() - 360.0f);
                } else {
                    rotation = (int) this.stickerView.getRotation();
                }
                float aspect = this.stickerView.getAspect();
                if (aspect >= 1.0f) {
                    float maskRealSize = screenWidth * 0.6f;
                    this.albumAdjustPanel.showWithState(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskRealSize, rotation, false);
                } else {
                    float maskRealSize = screenWidth * 0.6f * aspect;
                    this.albumAdjustPanel.showWithState(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskRealSize, rotation, false);
                }
            }
            // Sub-operation mode 0 is set after either panel is shown, and its buttons are
            // refreshed so undo and redo apply to the selected element.
            SubOperateHelper.instance.setMode(0);
            refreshSubOperateButtons();
        }
    }
}
