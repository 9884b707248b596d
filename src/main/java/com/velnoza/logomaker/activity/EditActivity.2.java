package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.BgChangeEvent;
import com.velnoza.logomaker.bean.event.NudgeChangeEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.operate.AddStickerOperate;
import com.velnoza.logomaker.operate.AddTextOperate;
import com.velnoza.logomaker.operate.AlignmentOperate;
import com.velnoza.logomaker.operate.BackgroundOperate;
import com.velnoza.logomaker.operate.ChangeTextOperate;
import com.velnoza.logomaker.operate.CurveOperate;
import com.velnoza.logomaker.operate.DeleteStickerOperate;
import com.velnoza.logomaker.operate.DeleteTextOperate;
import com.velnoza.logomaker.operate.EraserOperate;
import com.velnoza.logomaker.operate.FontOperate;
import com.velnoza.logomaker.operate.LayerOperate;
import com.velnoza.logomaker.operate.LineSpacingOperate;
import com.velnoza.logomaker.operate.MultiDeleteOperate;
import com.velnoza.logomaker.operate.MultiDuplicateOperate;
import com.velnoza.logomaker.operate.MultiPositionOperate;
import com.velnoza.logomaker.operate.OpacityOperate;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.PositionOperate;
import com.velnoza.logomaker.operate.RotateOperate;
import com.velnoza.logomaker.operate.ShadowColorOperate;
import com.velnoza.logomaker.operate.ShadowOperate;
import com.velnoza.logomaker.operate.SizeOperate;
import com.velnoza.logomaker.operate.SpacingOperate;
import com.velnoza.logomaker.operate.StickerOperate;
import com.velnoza.logomaker.operate.StrokeColorOperate;
import com.velnoza.logomaker.operate.StrokeOperate;
import com.velnoza.logomaker.operate.SubEraserOperate;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.SubStickerColorOperate;
import com.velnoza.logomaker.operate.SubStickerOperate;
import com.velnoza.logomaker.operate.TextColorOperate;
import com.velnoza.logomaker.operate.TextOperate;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ViewCapture;
import com.velnoza.logomaker.view.ColorCircleView;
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
import com.prilaren.utils.EncryptShaderUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

/**
 * Editor screen for one Template. It keeps one StickerView per text or sticker element in
 * stickerViews and routes undo/redo results from the two operate helpers back onto those views.
 */
public class EditActivity extends AppCompatActivity
        implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback,
        BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener,
        StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {

    /**
     * Screen size in pixels, shared statically. Background bitmaps are decoded or zoomed to this
     * size, and sticker sizing uses screenWidth as its reference width.
     */
    public static int screenWidth;
    public static int screenHeight;
    private StickerHelperView backgroundLayer;
    /**
     * Separate from hasChanges; the listeners below only ever set hasChanges.
     */
    private boolean isEdited;
    private String currentStickerGroup;
    private String currentStickerName;
    private FrameLayout canvasContainer;
    /**
     * Despite its name, this holds a StickerFilterPanel. The sticker listeners below update it
     * through setSelection and collapsePanel.
     */
    private StickerFilterPanel activeTextLayer;
    private ColorCircleView colorPicker2;
    /**
     * Last capture of canvasContainer. It is recycled before it is replaced, so anything still
     * holding the old bitmap must not draw it afterwards.
     */
    private Bitmap snapshotBitmap;
    private StickerEditPanel2 albumAdjustPanel;
    private boolean firstShow = true;
    /**
     * Keyed by an int id.
     */
    private Map<Integer, View> viewCache = new HashMap<>();
    /**
     * Starts as opaque white. Type 106 undo/redo overwrites it and treats exactly Color.WHITE as
     * "transparent".
     */
    private int backgroundColor = Color.parseColor("#ffffff");
    private BackgroundEditPanel backgroundPanel;
    private List<StickerView> stickerViews = new ArrayList<>();
    /**
     * Views currently in the multi-selection. Most undo/redo handlers clear their flags and empty
     * this list so no stale group selection outlives the operation.
     */
    private List<StickerView> multiSelectedViews = new ArrayList<>();
    private MyImageView backgroundImage;
    private boolean hasChanges = false;
    /**
     * Compared with MultiPositionOperate.index. When they match, the multi-selection is kept after
     * a group move undo/redo instead of being cleared.
     */
    private int duplicateCount = 0;
    /**
     * Layer panel contents. After every restore, this is sorted so the highest level comes first.
     */
    private List<BaseElement> layerElements = new ArrayList<>();
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private final ArrayList<BaseElement> textElements = new ArrayList<>();
    private TextEditPanel adjustPanel;
    private LayerListAdapter layerAdapter;
    private Template template;
    private ColorPickerPanel colorPickerPanel;
    private StickerEditPanel stickerPanel;
    /**
     * True while the background is the default white colour, false for any image or any other
     * colour. It is kept in step with backgroundColor by the type 106 branches.
     */
    private boolean backgroundTransparent = true;
    private ColorSelectPanel colorPicker;
    CropOverlayView menuView;

    /**
     * Base font size for text elements. A SizeOperate stores a multiplier, so the font size is 25f
     * * size, e.g. size 2 gives 50.
     */
    public static float defaultStrokeWidth = 25f;

    // Applies undo/redo results from the operate helpers to the canvas views and the open panels.
    private void initOperateListeners() {
        OperateHelper.instance.init(template);
        OperateHelper.instance.operateListener = new OperateHelper.OperateListener() {
            @Override
            public void updateBtnState() {
                // Button refresh failures are logged and swallowed, so a broken toolbar state
                // cannot abort an undo/redo that has already been applied.
                try {
                    refreshOperateButtons();
                } catch (Exception e) {
                    Log.e("EditActivity", "updateBtnState: " + e);
                }
            }

            @Override
            public void setBackgroundOperate(BackgroundOperate operate) {
                OperateBackgroundBean bean = operate.oldBackgroundBean;
                if (operate.redoState) {
                    bean = operate.backgroundBean;
                }
                // Type 105 is an image from a file path. Its group is forced to "album" and it is
                // never locked.
                if (bean.type == 105) {
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = "album";
                    template.backgroundLock = false;
                    template.backgroundType = 105;
                    backgroundImage.setImageBitmap(ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight));
                } else if (bean.type == 107) {
                    Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + bean.backgroundName);
                    if (bitmap == null)
                        bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bean.backgroundName).getPath());
                    if (bitmap != null)
                        backgroundImage.setImageBitmap(ImageUtil.zoomImage(bitmap,screenWidth,screenHeight));
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = bean.backgroundGroup;
                    template.backgroundLock = bean.lock;
                    template.backgroundType = 107;
                } else if (bean.type == 106) {
                    backgroundColor = bean.color;
                    // Only pure white counts as transparent. Any other colour, including
                    // near-white, marks the background opaque.
                    if (backgroundColor != Color.WHITE) {
                        backgroundTransparent = false;
                    } else {
                        backgroundTransparent = true;
                    }
                    backgroundImage.setImageBitmap(null);
                    backgroundImage.setBackgroundColor(backgroundColor);
                    // Any other bean type falls through every branch and changes nothing.
                    template.backgroundType = bean.type;
                    template.backgroundColor = bean.color;
                    // Posted only for colour changes. Subscribers are not told about image
                    // backgrounds here.
                    EventBus.getDefault().post(new BgChangeEvent());
                }
            }

            @Override
            public void setLayerOperate(LayerOperate operate) {
                if (operate.redoState) {
                    restoreLayerOrder(operate.elements);
                } else {
                    restoreLayerOrder(operate.oldElements);
                }
                // Levels are recomputed before sorting because the comparator reads level. Sorting
                // first would order by stale values.
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        // Descending by level, so the topmost layer is first in layerElements. For
                        // example, levels 1, 3, 2 sort to 3, 2, 1.
                        return rhs.level - lhs.level;
                    }
                });
                // The adapter can be null when the layer list has never been opened. The model is
                // still sorted so it is correct once the list shows.
                if (layerAdapter != null) {
                    layerAdapter.notifyLayersChanged();
                }
            }

            @Override
            public void setAddStickerOperate(AddStickerOperate operate) {
                if (!operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.element.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    StickerElement element = operate.element;
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    // Height is derived from width and aspect, with the handle margin excluded
                    // from the ratio. For example, with handleSize 60, width 360 and aspect 2:
                    // (360 - 60) / 2 + 60 = 210.
                    int height = (int) ((positionBean.width - StickerView.handleSize) / element.aspect + StickerView.handleSize);
                    // The rotation stored in the operate's position wins over whatever the element
                    // held before.
                    element.roration = positionBean.rotation;
                    // A template loaded without stickers has a null list, so it is created on
                    // first re-add.
                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    // The element is appended to the template model before the view is built, so
                    // saving sees it even if view creation fails later.
                    template.stickerElements.add(element);
                    Log.e("EditActivity", "setAddStickerOperate: " + x + " " + y + " " + width + " " + height);
                    addStickerElement(x, y, width, height, element, false, operate.isFrame);
                    updateElementLevels();
                    // Frames get special placement in the layer order, so reorderLayers runs after
                    // the levels are set and before the list is sorted.
                    reorderLayers(operate.isFrame);
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyLayersChanged();
                    }
                }
                // Any multi-selection is dropped after the operation, but only when
                // backgroundLayer exists. Without it, multiSelectedViews is left untouched.
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setDeleteStickerOperate(DeleteStickerOperate operate) {
                StickerElement element = operate.element;
                if (operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (element.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    int height = (int) ((positionBean.width - StickerView.handleSize) / element.aspect + StickerView.handleSize);
                    element.roration = positionBean.rotation;
                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    template.stickerElements.add(element);
                    addStickerElement(x, y, width, height, element, false, operate.isFrame);
                    // On undo, the whole layer order saved at delete time is restored, so the
                    // revived sticker returns to its old depth instead of landing on top.
                    restoreLayerOrder(operate.elements);
                    updateElementLevels();
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyLayersChanged();
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }

            }

            @Override
            public void setStickerOperate(StickerOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StickerImageView) {
                        if (operate.element.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                            StickerElement lastElement = operate.oldElement;
                            if (operate.redoState) {
                                lastElement = operate.element;
                            }
                            // A null snapshot, e.g. no old element recorded, leaves the view as it
                            // is. Selection is still cleared below.
                            if (lastElement != null) {
                                StickerElement _element = ((StickerImageView) stickerView.getContentView()).stickerElement;
                                // Read before copy(). It is kept in a local and is not used
                                // afterwards.
                                String lastEraser = _element.eraserPath;
                                // copy() writes the snapshot into the element the view owns, so
                                // the view's existing reference sees the new values without being
                                // replaced.
                                lastElement.copy(_element);
                                StickerImageView imageView = (StickerImageView) stickerView.getContentView();
                                Bitmap bitmap = null;
                                // The longer side of the current content becomes the new long
                                // side. For example, content 400x200 with new aspect 0.5 gives
                                // 200x400.
                                int contentWidth = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                                // An aspect above 1 means wider than tall, so width stays at
                                // contentWidth and height shrinks. Otherwise height keeps
                                // contentWidth.
                                if (_element.aspect > 1) {
                                    stickerView.resetSizeFromContent(contentWidth, (int) (contentWidth / _element.aspect));
                                } else {
                                    stickerView.resetSizeFromContent((int) (contentWidth * _element.aspect), contentWidth);
                                }
                                // Album stickers are user files on disk. The name is switched from
                                // .webp to .png before decoding, and the element itself is updated
                                // with the new name.
                                if ("Album".equalsIgnoreCase(_element.stickerGroup)) {
                                    _element.stickerName = _element.stickerName.replace(".webp", ".png");
                                    bitmap = BitmapUtils.decodeSampledFile(_element.stickerName);
                                } else {
                                    // Library stickers are tried as bundled assets first, then as
                                    // downloaded files from ResManager.
                                    bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + _element.stickerName);
                                    if (bitmap == null)
                                        bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(_element.stickerName).getPath());
                                }
                                imageView.setBitmap(bitmap);
                                Bitmap materail = null;
                                // Only type 201 carries a material overlay. For every other type
                                // the overlay is set to null, which removes any earlier material.
                                if (_element.type == 201 && _element.materialName != null) {
                                    materail = EncryptShaderUtil.instance.getImageFromAsset("materail/" + _element.materialName);
                                    if (materail == null)
                                        materail = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(_element.materialName).getPath());
                                    // The material is scaled to the content view's current size.
                                    // If that view has not been laid out, its width and height can
                                    // be 0.
                                    if (materail != null)
                                        materail = ImageUtil.zoomImage(materail, stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                                }
                                imageView.setMaterail(materail);
                                // The eraser mask follows the snapshot's eraserPath. The local
                                // lastEraser value is not applied.
                                imageView.setEraserBitmap(BitmapUtils.decodeSampledFile(lastElement.eraserPath));
                                refreshStickerLayout(stickerView);
                                OperatePositionBean positionBean = operate.oldPositionBean;
                                if (operate.redoState) {
                                    positionBean = operate.operatePositionBean;
                                }
                                // Size is applied before x/y, since setWidthAndCenter can move the
                                // view. Setting position last keeps the recorded coordinates
                                // exact.
                                stickerView.setWidthAndCenter(positionBean.width);
                                stickerView.setX(positionBean.x);
                                stickerView.setY(positionBean.y);
                                stickerView.setRotation(positionBean.rotation);
                                // Remembers the applied sticker as the current one for later
                                // picks.
                                currentStickerGroup = lastElement.stickerGroup;
                                currentStickerName = lastElement.stickerName;
                                // Alpha comes from the element after copy(), so it matches the
                                // snapshot.
                                imageView.setAlpha(_element.alpha);
                            }
                            break;
                        }
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setAddTextOperate(AddTextOperate operate) {
                if (!operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    TextElement element = operate.element;
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    // Text uses the recorded height directly, unlike stickers, whose height is
                    // derived from aspect.
                    int height = positionBean.height;
                    element.roration = positionBean.rotation;
                    if (template.textElements == null) {
                        template.textElements = new ArrayList<>();
                    }
                    template.textElements.add(element);
                    // This logs with the "setAddStickerOperate" tag even though it runs for text.
                    Log.e("EditActivity", "setAddStickerOperate: " + x + " " + y + " " + width + " " + height);
                    addTextElement(x, y, width, height, element, false);
                    updateElementLevels();
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyLayersChanged();
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setDeleteTextOperate(DeleteTextOperate operate) {
                TextElement element = operate.element;
                if (operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    int height = positionBean.height;
                    element.roration = positionBean.rotation;
                    if (template.textElements == null) {
                        template.textElements = new ArrayList<>();
                    }
                    template.textElements.add(element);
                    addTextElement(x, y, width, height, element, false);
                    // Restores the full pre-delete layer order so the revived text keeps its
                    // former depth.
                    restoreLayerOrder(operate.elements);
                    updateElementLevels();
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyLayersChanged();
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }

            }

            @Override
            public void setTextOperate(TextOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            TextElement lastElement = operate.oldElement;
                            if (operate.redoState) {
                                lastElement = operate.element;
                            }
                            if (lastElement != null) {
                                StrokeTextView strokeTextView = (StrokeTextView) stickerView.getContentView();
                                TextElement _element = ((StrokeTextView) stickerView.getContentView()).getTextElement();
                                lastElement.copy(_element);
                                stickerView.getContentView().setAlpha(_element.alpha);
                                // Receives the element's rotation value.
                                onSizePreview(_element.roration);
                                ((StrokeTextView) stickerView.getContentView()).applyElementStyle(_element);
                                stickerView.getContentView().invalidate();
                                int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                // Curved text has its own layout path. Both the location refresh
                                // and setCurve are needed, and the refresh runs before the curve
                                // is set.
                                if (curve != 0) {
                                    refreshTextLocation(stickerView, curve);
                                    ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                } else {
                                    updateTextLayout(stickerView);
                                }
                                strokeTextView.setEraserBitmap(BitmapUtils.decodeSampledFile(lastElement.eraserPath));
                                // Refreshed after the eraser bitmap is set, so the element image
                                // includes the mask.
                                refreshElementImage(stickerView);
                                OperatePositionBean positionBean = operate.oldPositionBean;
                                if (operate.redoState) {
                                    positionBean = operate.operatePositionBean;
                                }
                                // Width and height are both restored, because text boxes do not
                                // follow a fixed aspect.
                                stickerView.resetSizeAndLocation(positionBean.width, positionBean.height);
                                stickerView.setX(positionBean.x);
                                stickerView.setY(positionBean.y);
                                stickerView.setRotation(positionBean.rotation);
                            }
                            break;
                        }
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setMultiPositionOperate(MultiPositionOperate operate) {
                if (operate.redoState) {
                    backgroundLayer.scaleTo(operate.positionBean.width);
                    backgroundLayer.setX(operate.positionBean.x);
                    backgroundLayer.setY(operate.positionBean.y);
                    backgroundLayer.setRotation(operate.positionBean.rotation);
                    // Nested lookup cost is beans × views. Each bean stops at its first index
                    // match.
                    for (OperatePositionBean bean : operate.operatePositionBeans) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (bean.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                    // For curved text, the font is scaled by the ratio of new to
                                    // current content width, because a curve does not stretch with
                                    // the box. For example, handle 60, new width 560, current 360:
                                    // scale = 500 / 300 ≈ 1.67. The scale is read before
                                    // setWidthAndCenter changes the width.
                                    if (curve != 0) {
                                        // If the view's width equals handleSize, the divisor is 0
                                        // and the float scale becomes infinity or NaN.
                                        float scale = (bean.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (bean.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    backgroundLayer.scaleTo(operate.oldPositionBean.width);
                    backgroundLayer.setX(operate.oldPositionBean.x);
                    backgroundLayer.setY(operate.oldPositionBean.y);
                    backgroundLayer.setRotation(operate.oldPositionBean.rotation);
                    for (OperatePositionBean bean : operate.oldPositionBeans) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (bean.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                    if (curve != 0) {
                                        float scale = (bean.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (bean.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The selection is kept only when the operate's index equals duplicateCount; in
                // every other case the group is dissolved.
                if (duplicateCount != operate.index) {
                    if (backgroundLayer != null) {
                        backgroundLayer.setShowBorderAndIcon(false);
                        Iterator<StickerView> it = multiSelectedViews.iterator();
                        while (it.hasNext()) {
                            StickerView view = it.next();
                            view.setMultiSelected(false);
                        }
                        multiSelectedViews.clear();
                    }
                }
            }

            @Override
            public void setMultiDuplicateOperate(MultiDuplicateOperate operate) {
                if (operate.redoState) {
                    for (BaseElement element : operate.addElements) {
                        // An element with no matching bean is skipped silently and never
                        // re-created.
                        if (element instanceof TextElement) {
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    TextElement _element = (TextElement) element;
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = bean.height;
                                    _element.roration = bean.rotation;
                                    if (template.textElements == null) {
                                        template.textElements = new ArrayList<>();
                                    }
                                    template.textElements.add(_element);
                                    addTextElement(x, y, width, height, _element, false);
                                    break;
                                }
                            }
                        } else if (element instanceof StickerElement) {
                            StickerElement _element = (StickerElement) element;
                            // Frame status is not stored in the operate. It is looked up from the
                            // sticker group each time.
                            boolean isFrame = ConfigManager.getInstance().isFrameCategory(_element.stickerGroup);
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = (int) ((bean.width - StickerView.handleSize) / _element.aspect + StickerView.handleSize);
                                    _element.roration = bean.rotation;
                                    if (template.stickerElements == null) {
                                        template.stickerElements = new ArrayList<>();
                                    }
                                    template.stickerElements.add(_element);
                                    addStickerElement(x, y, width, height, _element, false, isFrame);
                                    break;
                                }
                            }
                        }
                    }
                    // The layer order is restored only after every view exists, so every element
                    // referenced in newElements already has a view.
                    restoreLayerOrder(operate.newElements);
                } else {
                    for (BaseElement element : operate.addElements) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (element.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            }
                        }
                    }
                    restoreLayerOrder(operate.oldElements);
                }
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        return rhs.level - lhs.level;
                    }
                });
                // The layer list refresh is deferred 300 ms, letting the views added or removed
                // above settle first. The model is already sorted at this point.
                ThreadUtil.runDelayed(() -> {
                    if (layerAdapter != null) {
                        layerAdapter.notifyLayersChanged();
                    }
                }, 300);
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setMultiDeleteOperate(MultiDeleteOperate operate) {
                if (operate.redoState) {
                    for (BaseElement element : operate.deleteElements) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (element.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            }
                        }
                    }
                    restoreLayerOrder(operate.newElements);
                } else {
                    for (BaseElement element : operate.deleteElements) {
                        if (element instanceof TextElement) {
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    TextElement _element = (TextElement) element;
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = bean.height;
                                    _element.roration = bean.rotation;
                                    if (template.textElements == null) {
                                        template.textElements = new ArrayList<>();
                                    }
                                    template.textElements.add(_element);
                                    addTextElement(x, y, width, height, _element, false);
                                    break;
                                }
                            }
                        } else if (element instanceof StickerElement) {
                            StickerElement _element = (StickerElement) element;
                            boolean isFrame = ConfigManager.getInstance().isFrameCategory(_element.stickerGroup);
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = (int) ((bean.width - StickerView.handleSize) / _element.aspect + StickerView.handleSize);
                                    _element.roration = bean.rotation;
                                    if (template.stickerElements == null) {
                                        template.stickerElements = new ArrayList<>();
                                    }
                                    template.stickerElements.add(_element);
                                    addStickerElement(x, y, width, height, _element, false, isFrame);
                                    break;
                                }
                            }
                        }
                    }
                    restoreLayerOrder(operate.oldElements);
                }
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        return rhs.level - lhs.level;
                    }
                });
                ThreadUtil.runDelayed(() -> {
                    if (layerAdapter != null) {
                        layerAdapter.notifyLayersChanged();
                    }
                }, 300);
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }
        };
        // The second history, for edits to a single element. It shares template with
        // OperateHelper, and its listener also refreshes whichever edit panels are showing.
        SubOperateHelper.instance.init(template);
        SubOperateHelper.instance.operateListener = new SubOperateHelper.OperateListener() {
            @Override
            public void updateBtnState() {
                try {
                    refreshSubOperateButtons();
                } catch (Exception e) {
                    Log.e("EditActivity", "updateBtnState: " + e);
                }
            }

            @Override
            public void setPositionOperate(PositionOperate operate) {
                Log.e("EditActivity", "setPositionOperate: " + operate.x);
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                if (operate.redoState) {
                                    stickerView.setWidthAndCenter(operate.width);
                                    stickerView.setX(operate.x);
                                    stickerView.setY(operate.y);
                                    stickerView.setRotation(operate.rotation);
                                } else {
                                    stickerView.setWidthAndCenter(operate.oldPositionBean.width);
                                    stickerView.setX(operate.oldPositionBean.x);
                                    stickerView.setY(operate.oldPositionBean.y);
                                    stickerView.setRotation(operate.oldPositionBean.rotation);
                                }
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                if (operate.redoState) {
                                    if (curve != 0) {
                                        // Same curved-text font rescale as in the group move,
                                        // computed against the view's width before it is resized.
                                        float scale = (operate.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(operate.width);
                                    stickerView.setX(operate.x);
                                    stickerView.setY(operate.y);
                                    stickerView.setRotation(operate.rotation);
                                } else {
                                    if (curve != 0) {
                                        float scale = (operate.oldPositionBean.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(operate.oldPositionBean.width);
                                    stickerView.setX(operate.oldPositionBean.x);
                                    stickerView.setY(operate.oldPositionBean.y);
                                    stickerView.setRotation(operate.oldPositionBean.rotation);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Swaps a sticker's artwork and colour settings, then syncs any open sticker panels.
            @Override
            public void setSubStickerOperate(SubStickerOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StickerImageView) {
                        if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                            OperateStickerBean bean = operate.oldStickerBean;
                            if (operate.redoState) {
                                bean = operate.operateStickerBean;
                            }
                            Log.e("EditActivity", "setSubStickerOperate: " + bean.stickerGroup);
                            // Fields are written onto the live element before resizing, so the new
                            // aspect is already stored when the panels read it.
                            hasChanges = true;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.type = bean.type;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.materialName = bean.materialName;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.materialGroup = bean.materialGroup;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.stickerColor = bean.color;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.aspect = bean.aspect;
                            // Resizes from the longer content side using the bean's aspect, as in
                            // setStickerOperate.
                            int contentWidth = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                            if (bean.aspect > 1) {
                                stickerView.resetSizeFromContent(contentWidth, (int) (contentWidth / bean.aspect));
                            } else {
                                stickerView.resetSizeFromContent((int) (contentWidth * bean.aspect), contentWidth);
                            }
                            ((StickerImageView) stickerView.getContentView()).stickerElement.stickerGroup = bean.stickerGroup;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.stickerName = bean.stickerName;
                            // Each panel is updated only while it is showing. Hidden panels are
                            // expected to read the element again when they open.
                            if (stickerPanel != null && stickerPanel.isShow) {
                                stickerPanel.onStickerChanged(bean.stickerName, bean.stickerGroup);
                                stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).stickerElement);
                                stickerPanel.animatePanelToDefault();
                            }

                            if (albumAdjustPanel != null && albumAdjustPanel.isShow) {
                                albumAdjustPanel.onStickerGroupChanged(bean.stickerName, bean.stickerGroup);
                                albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).stickerElement);
                                albumAdjustPanel.animatePanelHeight();
                            }

                            if (activeTextLayer != null && activeTextLayer.isShow) {
                                activeTextLayer.setSelection(bean.stickerName, bean.stickerGroup);
                                activeTextLayer.collapsePanel();
                            }

                            Bitmap bitmap = null;
                            if ("Album".equalsIgnoreCase(bean.stickerGroup)) {
                                // The bean's own name is switched to .png, so later undo/redo of
                                // this operation also uses the .png path.
                                bean.stickerName = bean.stickerName.replace(".webp", ".png");
                                bitmap = BitmapUtils.decodeSampledFile(bean.stickerName);
                            } else {
                                bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + bean.stickerName);
                                if (bitmap == null)
                                    bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(bean.stickerName).getPath());
                            }
                            ((StickerImageView) stickerView.getContentView()).setBitmap(bitmap);
                            Bitmap materail = null;
                            if (bean.type == 201 && bean.materialName != null) {
                                materail = EncryptShaderUtil.instance.getImageFromAsset("materail/" + bean.materialName);
                                if (materail == null)
                                    materail = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(bean.materialName).getPath());
                                if (materail != null)
                                    materail = ImageUtil.zoomImage(materail, stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                            }
                            ((StickerImageView) stickerView.getContentView()).setMaterail(materail);
                            currentStickerGroup = ((StickerImageView) stickerView.getContentView()).stickerElement.stickerGroup;
                            currentStickerName = ((StickerImageView) stickerView.getContentView()).stickerElement.stickerName;
                            // Called after the bitmap and material are in place, so the refresh
                            // sees the final content.
                            refreshStickerState();
                            break;
                        }
                    }
                }
            }

            @Override
            public void setSubStickerColorOperate(SubStickerColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StickerImageView) {
                        if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                            OperateStickerColorBean bean = operate.oldStickerColorBean;
                            if (operate.redoState) {
                                bean = operate.stickerColorBean;
                            }
                            hasChanges = true;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.type = bean.type;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.materialName = bean.materialName;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.materialGroup = bean.materialGroup;
                            ((StickerImageView) stickerView.getContentView()).stickerElement.stickerColor = bean.color;
                            if (stickerPanel != null && stickerPanel.isShow) {
                                stickerPanel.applyStickerColorBean(bean);
                                stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).stickerElement);
                                stickerPanel.animatePanelToDefault();
                            }

                            if (albumAdjustPanel != null && albumAdjustPanel.isShow) {
                                albumAdjustPanel.onStickerColorChanged(bean);
                                albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).stickerElement);
                                albumAdjustPanel.animatePanelHeight();
                            }

                            if (colorPicker != null && colorPicker.isShow) {
                                // Type 200 means a flat colour, which the pickers can show. For
                                // any other type they are reset to -16777216, which is opaque
                                // black (0xFF000000).
                                if (bean.type == 200) {
                                    colorPicker.setColor2(bean.color);
                                } else {
                                    colorPicker.setColor2(-16777216);
                                }
                            }

                            if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                if (bean.type == 200) {
                                    colorPickerPanel.setColor(bean.color);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(bean.color);
                                } else {
                                    colorPickerPanel.setColor(-16777216);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(-16777216);
                                }
                            }
                            Bitmap materail = null;
                            if (bean.type == 201 && bean.materialName != null) {
                                materail = EncryptShaderUtil.instance.getImageFromAsset("materail/" +
                                        bean.materialName);
                                if (materail == null)
                                    materail = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(bean.materialName).getPath());
                                if (materail != null)
                                    materail = ImageUtil.zoomImage(materail,
                                            stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                            }
                            ((StickerImageView) stickerView.getContentView()).setMaterail(materail);
                            ((StickerImageView) stickerView.getContentView()).invalidate();
                            refreshStickerState();
                            break;
                        }
                    }
                }
            }

            @Override
            public void seSizeOperate(SizeOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                float size = operate.oldSize;
                                if (operate.redoState) {
                                    size = operate.size;
                                }
                                float aspect = stickerView.getAspect();
                                if (aspect >= 1f) {
                                    stickerView.scaleToContentWidth(EditActivity.screenWidth * 0.6f * size);
                                } else {
                                    stickerView.scaleToContentWidth(EditActivity.screenWidth * 0.6f * aspect * size);
                                }
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                float size = operate.oldSize;
                                if (operate.redoState) {
                                    size = operate.size;
                                }
                                int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize = defaultStrokeWidth * size;
                                if (curve != 0) {
                                    // This refreshes the current text's location, not
                                    // stickerView's, so it relies on the target text being the
                                    // current one.
                                    refreshCurrentTextLocation(curve);
                                    ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                } else {
                                    refreshTextSize(stickerView);
                                }
                                // Tells nudge controls the applied size, rotation and position.
                                EventBus.getDefault().post(new NudgeChangeEvent(size, (int) stickerView.getRotation(), stickerView.getX(), stickerView.getY()));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void seRotateOperate(RotateOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                float r = operate.oldRotate;
                                if (operate.redoState) {
                                    r = operate.rotate;
                                }
                                stickerView.setRotation(r);
                                // Posts size 0f because only rotation changed.
                                EventBus.getDefault().post(new NudgeChangeEvent(0f, (int) stickerView.getRotation(), stickerView.getX(), stickerView.getY()));
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                float r = operate.oldRotate;
                                if (operate.redoState) {
                                    r = operate.rotate;
                                }
                                stickerView.setRotation(r);
                                EventBus.getDefault().post(new NudgeChangeEvent(0f, (int) stickerView.getRotation(), stickerView.getX(), stickerView.getY()));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void seOpacityOperate(OpacityOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                int opacity = operate.oldOpacity;
                                if (operate.redoState) {
                                    opacity = operate.opacity;
                                }
                                // Opacity is stored as 0–100 and applied as 0–1, e.g. 75 becomes
                                // 0.75. The same value goes to the element and to the view.
                                float alpha = ((StickerImageView) stickerView.getContentView()).stickerElement.alpha = opacity / 100f;
                                stickerView.getContentView().setAlpha(alpha);

                                if (stickerPanel != null && stickerPanel.isShow) {
                                    stickerPanel.setOpacityProgress(opacity);
                                }

                                if (albumAdjustPanel != null && albumAdjustPanel.isShow) {
                                    albumAdjustPanel.setOpacity(opacity);
                                }
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                int opacity = operate.oldOpacity;
                                if (operate.redoState) {
                                    opacity = operate.opacity;
                                }
                                float alpha = ((StrokeTextView) stickerView.getContentView()).getTextElement().alpha = opacity / 100f;
                                stickerView.getContentView().setAlpha(alpha);

                                if (adjustPanel != null && adjustPanel.panelVisible) {
                                    adjustPanel.setOpacity(opacity);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void setChangeTextOperate(ChangeTextOperate operate) {
                String text = operate.lastText;
                if (operate.redoState) {
                    text = operate.text;
                }
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            // Empty or null text is replaced by a visible placeholder, so the box
                            // never collapses to zero width.
                            if (!TextUtils.isEmpty(text)) {
                                ((StrokeTextView) stickerView.getContentView()).setText(text);
                            } else {
                                ((StrokeTextView) stickerView.getContentView()).setText(" Double Tap to Edit");
                            }
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            // Any text change re-lays out the box, because width depends on
                            // content.
                            if (curve != 0) {
                                refreshTextLocation(stickerView, curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                updateTextLayout(stickerView);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setFontOperate(FontOperate operate) {
                String fontName = operate.lastFont;
                if (operate.redoState) {
                    fontName = operate.fontName;
                }
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            ((StrokeTextView) stickerView.getContentView()).setTypeface(fontName);
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                layoutTextView(stickerView);
                            }
                            // Re-rendered after layout, since the font changes glyph size.
                            refreshTextImage();
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.selectFont(fontName);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setTextColorOperate(TextColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            OperateTextColorBean textColorBean = operate.oldTextColorBean;
                            if (operate.redoState) {
                                textColorBean = operate.textColorBean;
                            }
                            hasChanges = true;
                            // Type 0 is a plain colour. It resets textType, sets the group to
                            // "Color" and clears fontFx, so no earlier material or effect is left
                            // on the text. Any other type applies a material bitmap by name.
                            if (textColorBean.type == 0) {
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().textType = 0;
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().materialGroup = "Color";
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().fontFx = null;
                                ((StrokeTextView) stickerView.getContentView()).setTextColor(textColorBean.color);
                            } else {
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().materialGroup = textColorBean.materialGroup;
                                ((StrokeTextView) stickerView.getContentView()).setMaterialBitmap(textColorBean.materialName);
                            }
                            refreshTextImage();
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setCurrentElement(((StrokeTextView) stickerView.getContentView()).getTextElement());
                                adjustPanel.applyTextColor(textColorBean);
                                adjustPanel.collapsePanel();
                            }
                            if (colorPicker != null && colorPicker.isShow) {
                                if (textColorBean.type == 0) {
                                    colorPicker.setColor2(textColorBean.color);
                                } else {
                                    // Material text has no single colour, so the picker shows
                                    // -16777216, opaque black.
                                    colorPicker.setColor2(-16777216);
                                }
                            }

                            if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                if (textColorBean.type == 0) {
                                    colorPickerPanel.setColor(textColorBean.color);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(textColorBean.color);
                                } else {
                                    colorPickerPanel.setColor(-16777216);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(-16777216);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setAlignmentOperate(AlignmentOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            String aligment = operate.oldAlignment;
                            if (operate.redoState) {
                                aligment = operate.textAlignment;
                            }
                            // Alignment names map to 0f, 1f, 2f. An unknown or null name leaves
                            // the current alignment but still updates the panel.
                            if ("left".equals(aligment)) {
                                ((StrokeTextView) stickerView.getContentView()).setAlignment(0f);
                            } else if ("center".equals(aligment)) {
                                ((StrokeTextView) stickerView.getContentView()).setAlignment(1f);
                            } else if ("right".equals(aligment)) {
                                ((StrokeTextView) stickerView.getContentView()).setAlignment(2f);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setAlignment(aligment);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setSpacingOperate(SpacingOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float value = operate.oldSpacing;
                            if (operate.redoState) {
                                value = operate.spacing;
                            }
                            // Clamped to [0, TextEditPanel.wordSpacingBase] so a stored value
                            // outside the slider range cannot be applied.
                            if (value > TextEditPanel.wordSpacingBase) {
                                value = TextEditPanel.wordSpacingBase;
                            } else if (value < 0) {
                                value = 0f;
                            }
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            ((StrokeTextView) stickerView.getContentView()).setMyLetterSpacing(value);
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                updateTextLayout(stickerView);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setWordSpacing(value);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setLineSpacingOperate(LineSpacingOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float value = operate.oldSpacing;
                            if (operate.redoState) {
                                value = operate.spacing;
                            }
                            // Clamped to [0, TextEditPanel.lineSpacingBase], as with word spacing.
                            if (value > TextEditPanel.lineSpacingBase) {
                                value = TextEditPanel.lineSpacingBase;
                            } else if (value < 0) {
                                value = 0f;
                            }
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            ((StrokeTextView) stickerView.getContentView()).setLineSpace(value);
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                layoutTextView(stickerView);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setLineSpacing(value);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setCurveOperate(CurveOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            int curve = operate.oldCurve;
                            if (operate.redoState) {
                                curve = operate.curve;
                            }
                            // A non-zero curve needs a location refresh, while 0 returns to normal
                            // layout. layoutTextView runs before setCurve(0), so the flat size is
                            // computed first.
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                layoutTextView(stickerView);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(0);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setCurve(curve);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setStrokeOperate(StrokeOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float width = operate.oldStroke;
                            if (operate.redoState) {
                                width = operate.strokeSize;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setStrokeWidth(width);
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setStrokeSize(width);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setShadowOperate(ShadowOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float shadowWidth = operate.oldShadow;
                            if (operate.redoState) {
                                shadowWidth = operate.shadowSize;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setShadowRadius(shadowWidth);
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setShadowSize(shadowWidth);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setStrokeColorOperate(StrokeColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            int color = operate.oldColor;
                            if (operate.redoState) {
                                color = operate.strokeColor;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setStrokeColor(color);
                            // Only the first showing colour UI is updated, with the picker taking
                            // priority, so the stroke panel is left alone while a picker is open.
                            if (colorPicker != null && colorPicker.isShow) {
                                colorPicker.setColor2(color);
                            } else if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                colorPickerPanel.setColor(color);
                                if (colorPicker2 != null)
                                    colorPicker2.setColor(color);
                            } else if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setStrokeColor(color);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setShadowColorOperate(ShadowColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            int color = operate.oldColor;
                            if (operate.redoState) {
                                color = operate.shadowColor;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setShadowColor(color);
                            if (colorPicker != null && colorPicker.isShow) {
                                colorPicker.setColor2(color);
                            } else if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                colorPickerPanel.setColor(color);
                                if (colorPicker2 != null)
                                    colorPicker2.setColor(color);
                            } else if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setShadowColor(color);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setBackgroundOperate(BackgroundOperate operate) {
                OperateBackgroundBean bean = operate.oldBackgroundBean;
                if (operate.redoState) {
                    bean = operate.backgroundBean;
                }
                if (bean.type == 105) {
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = "album";
                    template.backgroundLock = false;
                    template.backgroundType = 105;
                    backgroundImage.setImageBitmap(ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight));
                    if (backgroundPanel != null && backgroundPanel.isShow) {
                        // The album selection is shown as free in the panel.
                        BackgroundBean backgroundBean = new BackgroundBean();
                        backgroundBean.name = template.background;
                        backgroundBean.free = true;
                        backgroundBean.group = "album";
                        backgroundPanel.setSelectedBackground(backgroundBean);
                    }
                } else if (bean.type == 107) {
                    Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + bean.backgroundName);
                    if (bitmap == null)
                        bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bean.backgroundName).getPath());
                    if (bitmap != null)
                        backgroundImage.setImageBitmap(ImageUtil.zoomImage(bitmap,screenWidth,screenHeight));
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = bean.backgroundGroup;
                    template.backgroundLock = bean.lock;
                    template.backgroundType = 107;
                    if (backgroundPanel != null && backgroundPanel.isShow) {
                        BackgroundBean backgroundBean = new BackgroundBean();
                        backgroundBean.name = template.background;
                        backgroundBean.group = template.backgroundGroup;
                        // The panel's free flag is the inverse of the stored lock.
                        backgroundBean.free = !template.backgroundLock;
                        backgroundPanel.setSelectedBackground(backgroundBean);
                    }
                } else if (bean.type == 106) {
                    backgroundColor = bean.color;
                    if (backgroundColor != Color.WHITE) {
                        backgroundTransparent = false;
                    } else {
                        backgroundTransparent = true;
                    }
                    backgroundImage.setImageBitmap(null);
                    backgroundImage.setBackgroundColor(backgroundColor);
                    template.backgroundType = bean.type;
                    template.backgroundColor = bean.color;
                    EventBus.getDefault().post(new BgChangeEvent());
                }
                // The old capture is recycled before it is replaced, to free its memory. The
                // isRecycled check avoids recycling it twice.
                if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
                    snapshotBitmap.recycle();
                }
                // The capture is taken after the background is applied, so it shows the new
                // background.
                snapshotBitmap = ViewCapture.capture(canvasContainer);
                if (colorPicker != null && colorPicker.isShow) {
                    if (bean.type == 106) {
                        colorPicker.setColor2(bean.color);
                    } else {
                        colorPicker.setColor2(-16777216);
                    }
                }
                if (backgroundPanel != null && backgroundPanel.isShow) {
                    // A colour restores the colour page, and any other type selects the background
                    // by name.
                    if (bean.type == 106) {
                        backgroundPanel.restorePage(bean.color);
                    } else {
                        backgroundPanel.selectCategory(bean.backgroundName);
                    }
                    backgroundPanel.collapse();
                }
            }

            @Override
            public void setLayerOperate(LayerOperate operate) {
                if (operate.redoState) {
                    restoreLayerOrder(operate.elements);
                } else {
                    restoreLayerOrder(operate.oldElements);
                }
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        return rhs.level - lhs.level;
                    }
                });
                if (layerAdapter != null) {
                    layerAdapter.notifyLayersChanged();
                }
            }

            @Override
            public void setSubEraserOperate(SubEraserOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                StickerImageView imageView = (StickerImageView) stickerView.getContentView();
                                if (!TextUtils.isEmpty(operate.eraserPath)) {
                                    Bitmap bitmap;
                                    if (operate.redoState) {
                                        bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                        imageView.stickerElement.eraserPath = operate.eraserPath;
                                        imageView.setEraserBitmap(bitmap);
                                    } else {
                                        imageView.stickerElement.eraserPath = null;
                                        imageView.setEraserBitmap(null);
                                    }
                                    imageView.invalidate();
                                } else {
                                    if (operate.redoState) {
                                        imageView.setPointLists(operate.pointFullList);
                                    } else {
                                        imageView.setPointLists(operate.lastPointFullList);
                                    }
                                }
                                break;
                            }
                        }

                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                StrokeTextView textView = (StrokeTextView) stickerView.getContentView();
                                if (!TextUtils.isEmpty(operate.eraserPath)) {
                                    Bitmap bitmap;
                                    if (operate.redoState) {
                                        bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                        textView.getTextElement().eraserPath = operate.eraserPath;
                                        textView.setEraserBitmap(bitmap);
                                    } else {
                                        textView.getTextElement().eraserPath = null;
                                        textView.setEraserBitmap(null);
                                    }
                                    textView.invalidate();
                                } else {
                                    if (operate.redoState) {
                                        textView.setStrokes(operate.pointFullList);
                                    } else {
                                        textView.setStrokes(operate.lastPointFullList);
                                    }
                                }
                                break;
                            }
                        }
                    }


                }
            }

            @Override
            public void setEraserOperate(EraserOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).stickerElement.index) {
                                StickerImageView imageView = (StickerImageView) stickerView.getContentView();
                                Bitmap bitmap;
                                Log.e("EditActivity", "setEraserOperate: " + operate.oldPath + " " + operate.eraserPath);
                                if (operate.redoState) {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                    imageView.stickerElement.eraserPath = operate.eraserPath;
                                    imageView.setEraserBitmap(bitmap);
                                } else {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.oldPath);
                                    imageView.stickerElement.eraserPath = operate.oldPath;
                                    imageView.setEraserBitmap(bitmap);
                                }
                                imageView.invalidate();
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                StrokeTextView textView = (StrokeTextView) stickerView.getContentView();
                                Bitmap bitmap;
                                Log.e("EditActivity", "setEraserOperate: " + operate.oldPath + " " + operate.eraserPath);
                                if (operate.redoState) {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                    textView.getTextElement().eraserPath = operate.eraserPath;
                                    textView.setEraserBitmap(bitmap);
                                } else {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.oldPath);
                                    textView.getTextElement().eraserPath = operate.oldPath;
                                    textView.setEraserBitmap(bitmap);
                                }
                                textView.invalidate();
                                break;
                            }
                        }
                    }
                }
            }
        };
    }

}
