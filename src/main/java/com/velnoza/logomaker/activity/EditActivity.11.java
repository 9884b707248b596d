package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ViewCapture;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.SelectionBoxView;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StickersLayout;
import com.velnoza.logomaker.view.StrokeTextView;
import com.velnoza.logomaker.view.TouchPointView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity implements View.OnClickListener,
        LayerListAdapter.OnLayerChangeListener,
        MagnifiersView.DrawMagnifierCallback,
        BackgroundEditPanel.BackgroundPanelListener,
        ColorPickerPanel.OptionPanelListener,
        KeyboardInputPanel.TextInputListener,
        StickerEditPanel.StickerEditCallback,
        StickerFilterPanel.Callback,
        TextEditPanel.TextEditCallback,
        ColorSelectPanel.ColorPanelListener,
        StickerHelperView.OperationListener,
        StickerView.OperationListener,
        SavePanel.SavePanelListener {
    private Template template;

    private BackgroundEditPanel backgroundPanel;
    private TextEditPanel adjustPanel;
    private StickerEditPanel stickerPanel;
    private StickerFilterPanel activeTextLayer;
    private StickerEditPanel2 albumAdjustPanel;
    private SavePanel maskHelper;

    public static int screenWidth;
    public static int screenHeight;

    private FrameLayout canvasContainer;
    private FrameLayout layerContainerD;
    private StickersLayout contentContainer;
    private StickerHelperView backgroundLayer;
    @BindView(R.id.container)
    RelativeLayout container;

    private List<StickerView> layerViews = new ArrayList<>();
    private List<BaseElement> layerElements = new ArrayList<>();
    private StickerView stickerView;
    private StickerView textView;

    private LayerListAdapter layerAdapter;
    private Map<Integer, View> viewCache = new HashMap<>();
    private String currentStickerGroup;
    private String currentStickerName;
    private boolean canEdit;
    private boolean firstShow = true;
    private List<StickerView> multiSelectedViews = new ArrayList<>();
    private List<StickerView> stickerViews = new ArrayList<>();
    private List<StickerView> textViews = new ArrayList<>();
    private boolean hasChanges = false;

    @BindView(R.id.bt_sub_undo)
    ImageView btSubUndo;
    @BindView(R.id.bt_sub_redo)
    ImageView btSubRedo;
    @BindView(R.id.rvListLayers)
    RecyclerView rvListLayers;
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;

    SelectionBoxView menuView;
    Unbinder unbinder;

    float[] boundsPoints = new float[8];
    private int duplicateCount = 0;


    @Override
    public void commitSticker(StickerElement element, OperatePositionBean positionBean, boolean z) {
        SubOperateHelper.instance.clear();
        if (element != null && positionBean != null) {
            if (stickerView != null) {
                StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).stickerElement;
                OperatePositionBean positionBean2 = new OperatePositionBean(stickerView);
                // The edit is recorded only if something really changed. That means the position,
                // rotation or width moved by more than 1, or the alpha, type, material, sticker
                // name or eraser differs. Colour is compared only when the type is 200. An empty
                // material, sticker name or eraser on the new element counts as matching.
                if (!(!(Math.abs(positionBean2.x - positionBean.x) > 1.0f)
                        && !(Math.abs(positionBean2.y - positionBean.y) > 1.0f)
                        && !(Math.abs(positionBean2.rotation - positionBean.rotation) > 1.0f)
                        && !(Math.abs(positionBean2.width - positionBean.width) > 1.0f)
                        && element.alpha == stickerElement.alpha
                        && element.type == stickerElement.type
                        && (element.type != 200 || element.stickerColor == stickerElement.stickerColor)
                        && (TextUtils.isEmpty(element.materialName) || element.materialName.equalsIgnoreCase(stickerElement.materialName))
                        && (TextUtils.isEmpty(element.stickerName) || element.stickerName.equalsIgnoreCase(stickerElement.stickerName))
                        && (TextUtils.isEmpty(element.eraserPath) || element.eraserPath.equalsIgnoreCase(stickerElement.eraserPath))
                        && (TextUtils.isEmpty(stickerElement.eraserPath) || stickerElement.eraserPath.equalsIgnoreCase(element.eraserPath)))) {
                    // The eraser path is compared in both directions, so adding an eraser to one
                    // side or removing it from the other counts as a change.
                    OperateHelper.instance.doSticker(element, stickerElement, positionBean, positionBean2);
                }
            }
        } else if (stickerView != null) {
            Log.e("EditActivity", "onStickerDone: " + ((StickerImageView) stickerView.getContentView()).stickerElement.aspect);
            OperateHelper.instance.doAddSticker(((StickerImageView) stickerView.getContentView()).stickerElement,
                    new OperatePositionBean(stickerView), z);
        }
    }
    @Override
    public void onStickerEdited(StickerElement sticker, OperatePositionBean position) {
        if (stickerView != null) {
            hasChanges = true;
            final StickerElement oldElement = ((StickerImageView) stickerView.getContentView()).stickerElement;
            // A null sticker means delete. The view and element are removed from every list, and
            // the rendered image file is deleted. For Album stickers, stickerName is also a file
            // path, and that file is deleted too.
            if (sticker == null) {
                stickerViews.remove(stickerView);
                contentContainer.removeView(stickerView);
                FileUtil.deleteFile(oldElement.imagePath);
                if ("Album".equalsIgnoreCase(oldElement.stickerGroup)) {
                    FileUtil.deletePath(oldElement.stickerName);
                }

                template.stickerElements.remove(oldElement);
                layerElements.remove(oldElement);
                stickerView = null;
                layerAdapter.setSelectedElement((BaseElement) null);
                // Returning here skips updateElementLevels for the delete path.
                return;
            } else {
                sticker.copy(oldElement);
                // The longer content side is kept and the other side is derived from the aspect.
                // For example, 300x200 content gives 300. An aspect of 1.5 gives 300x200, and an
                // aspect of 0.5 gives 150x300.
                int uniformSize = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                float aspect = ((StickerImageView) stickerView.getContentView()).stickerElement.aspect;
                // This one sticker name always uses aspect 3.3333333, whatever the element stores.
                // For example, a size of 300 gives 300x90.
                if ("r006.webp".equals(oldElement.stickerName)) {
                    aspect = 3.3333333f;
                }
                if (aspect > 1.0f) {
                    stickerView.resetSizeFromContent(uniformSize, (int) (((float) uniformSize) / aspect));
                } else {
                    stickerView.resetSizeFromContent((int) (((float) uniformSize) * aspect), uniformSize);
                }
                View contentView = stickerView.getContentView();
                contentView.setAlpha(sticker.alpha);

                onSizePreview(sticker.roration);
                Bitmap stickerBmp;
                // For Album stickers the name is a file path. Other stickers are looked up in
                // assets first, then in the downloaded resource file.
                if ("Album".equalsIgnoreCase(sticker.stickerGroup)) {
                    stickerBmp = BitmapUtils.decodeSampledFile(sticker.stickerName);
                } else {
                    stickerBmp = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + sticker.stickerName);
                    if (stickerBmp == null) {
                        stickerBmp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(sticker.stickerName).getPath());
                    }
                }
                // If no bitmap decodes, the view keeps its previous bitmap.
                if (stickerBmp != null) {
                    ((StickerImageView) contentView).setBitmap(stickerBmp);
                }
                if (!TextUtils.isEmpty(oldElement.materialName)) {
                    Bitmap materialBmp = EncryptShaderUtil.instance.getImageFromAsset("materail/" + oldElement.materialName);
                    if (materialBmp == null) {
                        materialBmp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(oldElement.materialName).getPath());
                    }
                    // The material is scaled to the content view's current width and height, which
                    // reflects the resize requested above.
                    if (materialBmp != null) {
                        ((StickerImageView) contentView).setMaterail(ImageUtil.zoomImage(materialBmp, contentView.getWidth(), contentView.getHeight()));
                    }
                }

                currentStickerGroup = sticker.stickerGroup;
                currentStickerName = sticker.stickerName;
                // The old rendered image is deleted and a fresh path is assigned before the
                // deferred rebind, so the rebind never writes to the old path.
                FileUtil.deletePath(oldElement.imagePath);
                oldElement.imagePath = FileUtil.createImagePath(template.templatePath, null);
                final StickerImageView contentView2 = (StickerImageView) stickerView.getContentView();
                if (position != null) {
                    // An explicit position replaces the size and placement derived from the aspect
                    // above.
                    stickerView.resetSizeAndLocation(position.width, position.height);
                    stickerView.setX(position.x);
                    stickerView.setY(position.y);
                    stickerView.setRotation(position.rotation);
                }
                contentView2.setEraserBitmap(BitmapUtils.decodeSampledFile(oldElement.eraserPath));
                // The rebind runs 500 ms later on the captured view and element. It still targets
                // them even if stickerView is reassigned or cleared in the meantime.
                canvasContainer.postDelayed(() -> updateStickerView(contentView2, oldElement), 500);
            }
        }
        updateElementLevels();

    }
    /**
     * The layer list keeps this element selected only while the filter panel is shown. Otherwise
     * the selection is cleared.
     */
    private void updateStickerView(StickerImageView contentView2, StickerElement oldElement) {
        if (contentView2 == null) {
            return;
        }
        bindStickerView(oldElement, contentView2, false);

        if (layerAdapter != null) {
            if (activeTextLayer!=null&&activeTextLayer.panelShown) {
                layerAdapter.setSelectedElement(oldElement);
            } else {
                layerAdapter.setSelectedElement((BaseElement) null);
            }
        }

    }

    @Override
    public void onCategoryOpened(String type, String group) {
        Intent intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("type", type);
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onFilterChanged(List<String> filters, List<String> categories) {
        if (stickerView != null) {
            if (filters != null) {
                ((StickerImageView) stickerView.getContentView()).stickerElement.scenarios = new ArrayList<>(filters);
            }
            if (categories != null) {
                ((StickerImageView) stickerView.getContentView()).stickerElement.styles = new ArrayList<>(categories);
            }
        }
    }

    @Override
    public void openFilter() {
        setupEffectPanel();
    }
    @Override
    public void setBusy(boolean visible) {
        Log.e("EditActivity", "changeRedoUndoPosition: " + visible);
        if (visible) {
            btSubRedo.setVisibility(View.VISIBLE);
            btSubUndo.setVisibility(View.VISIBLE);
        } else {

            btSubRedo.setVisibility(View.GONE);
            btSubUndo.setVisibility(View.GONE);

        }
    }

    @Override
    public void onEditCommitted(TextElement textItem, OperatePositionBean position, boolean isUpdate) {
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
        if (textItem != null && position != null) {
            if (textView != null) {
                TextElement oldTextItem = ((StrokeTextView) textView.getContentView()).getTextElement();
                OperatePositionBean oldPosition = new OperatePositionBean(textView);
                // This uses the same change test as stickers, with text fields added. Colour is
                // compared only when textType is 0. A detected change forces isUpdate to true.
                // Otherwise the flag passed in by the caller decides whether doText runs.
                if (!(!(Math.abs(oldPosition.x - position.x) > 1.0f)
                        && !(Math.abs(oldPosition.y - position.y) > 1.0f)
                        && !(Math.abs(oldPosition.rotation - position.rotation) > 1.0f)
                        && !(Math.abs(oldPosition.width - position.width) > 1.0f)
                        && textItem.alpha == oldTextItem.alpha
                        && textItem.textType == oldTextItem.textType
                        && (textItem.textType != 0 || textItem.textColor == oldTextItem.textColor)
                        && (TextUtils.isEmpty(textItem.fontFx) || textItem.fontFx.equalsIgnoreCase(oldTextItem.fontFx))
                        && (TextUtils.isEmpty(textItem.fontName) || textItem.fontName.equalsIgnoreCase(oldTextItem.fontName))
                        && (TextUtils.isEmpty(textItem.text) || textItem.text.equalsIgnoreCase(oldTextItem.text))
                        && (TextUtils.isEmpty(textItem.textAlignment) || textItem.textAlignment.equalsIgnoreCase(oldTextItem.textAlignment))
                        && (TextUtils.isEmpty(textItem.eraserPath) || textItem.eraserPath.equalsIgnoreCase(oldTextItem.eraserPath))
                        && (TextUtils.isEmpty(oldTextItem.eraserPath) || oldTextItem.eraserPath.equalsIgnoreCase(textItem.eraserPath)))) {
                    // A mismatch overrides a false isUpdate from the caller. A caller's true is
                    // never cleared here.
                    isUpdate = true;
                }
                if (isUpdate) {
                    OperateHelper.instance.doText(textItem, oldTextItem, position, oldPosition);
                }
            }
        } else if (textView != null) {
            OperateHelper.instance.doAddText(((StrokeTextView) textView.getContentView()).getTextElement(), new OperatePositionBean(textView));
        }
    }

    @Override
    public void onHeightChanged(int height) {
        // The buttons sit 10 dp above the reported height. For example, a height of 500 px with 10
        // dp equal to 30 px gives a margin of 470.
        int margin = (int) (height - ScreenUtil.dpToPx(10.0f));
        if (btSubRedo == null || btSubUndo == null) {
            return;
        }
        refreshSubOperateButtons();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btSubRedo.getLayoutParams();
        RelativeLayout.LayoutParams paramsUndo = (RelativeLayout.LayoutParams) btSubUndo.getLayoutParams();
        params.bottomMargin = margin;
        paramsUndo.bottomMargin = margin;
        btSubUndo.requestLayout();
    }

    /**
     * Selection is cleared before the canvas is drawn into the bitmap.
     */
    private Bitmap captureCanvas() {
        tryDeselectAll();
        return ViewCapture.capture(canvasContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each panel is created lazily and may still be null here.
        if (backgroundPanel != null) {
            backgroundPanel.release();
        }
        if (adjustPanel != null) {
            adjustPanel.release();
        }
        if (stickerPanel != null) {
            stickerPanel.release();
        }
        if (albumAdjustPanel != null) {
            albumAdjustPanel.release();
        }
        if (activeTextLayer != null) {
            activeTextLayer.release();
        }
        unbinder.unbind();
    }

    /**
     * This refills layerViews with every sticker under the point. It returns true whenever the
     * group frame is showing or any sticker or text is selected. Otherwise it returns false.
     */
    public boolean isTouchingSelection(float x, float y) {
        layerViews.clear();
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View o = contentContainer.getChildAt(i);
            if (o instanceof StickerView) {
                if (isPointInView(o, x,y)) {
                    layerViews.add((StickerView) o);
                }
            }
        }

        if (backgroundLayer != null && backgroundLayer.isShowBorderAndIcon()) {
            return true;
        }
        if (stickerView != null || textView != null) {
            return true;
        }
        Log.e("EditActivity", "isSelectedViewTouch: " + layerViews.size());

        if (stickerView != null || textView != null) {
            if (stickerView != null) {
                if (isPointInView(stickerView, x, y)) {
                    return true;
                }

            } else if (textView != null) {
                if (isPointInView(textView, x, y)) {
                    return true;
                }

            }
            return false;

        } else {
            return false;
        }
    }

    /**
     * Rotation is set to 0 for a moment so getLocationOnScreen reports the unrotated top-left,
     * then restored. Width and height include both the view's scale and the canvas scale.
     */
    private boolean isPointInView(View v, float x, float y) {
        float rotation = v.getRotation();
        Log.e("EditActivity", "isTouchView: rotation: " + rotation);
        v.setRotation(0);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        v.setRotation(rotation);
        float w = v.getWidth() * v.getScaleX() * canvasContainer.getScaleX();
        float h = v.getHeight() * v.getScaleY() * canvasContainer.getScaleY();
        Log.e("EditActivity", "isTouchView: view.x :" + location[0] + " view.y: " + location[1] + " x: " + x + " y: " + y);
        RectF viewFrame = new RectF(location[0], location[1], location[0] + w, location[1] + h);
        PointF center = new PointF();
        center.x = viewFrame.left + viewFrame.width() / 2;
        center.y = viewFrame.top + viewFrame.height() / 2;
        // Rotate the touch point back around the view's center so it can be tested against the unrotated bounds
        float v1 = (float) (center.x + (x - center.x) * Math.cos(-v.getRotation() * 0.017453292519943295) - (y - center.y) * Math.sin(-v.getRotation() * 0.017453292519943295));
        // 0.017453292519943295 is π/180, converting degrees to radians. For example, at rotation
        // 90 a touch 10 px right of center maps to 10 px above center.
        float v2 = (float) (center.y + (x - center.x) * Math.sin(-v.getRotation() * 0.017453292519943295) + (y - center.y) * Math.cos(-v.getRotation() * 0.017453292519943295));
        return v1 >= location[0] && v1 <= location[0] + w && v2 >= location[1] && v2 <= location[1] + h;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any multi-finger gesture cancels the selection rectangle.
        if (ev.getPointerCount() >= 2) {
            menuView.showOverlay = false;
            menuView.invalidate();
        }

        // On touch down, the rectangle is enabled only when nothing is selected and no group frame
        // is shown. Each open panel, the layer list, the save panel or a visible touch point then
        // turns it back off.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (stickerView == null && textView == null && backgroundLayer != null && !backgroundLayer.isShowBorderAndIcon()) {
                menuView.showOverlay = true;
                if (stickerPanel != null && stickerPanel.isShowing) {
                    menuView.showOverlay = false;
                }
                else if (activeTextLayer != null && activeTextLayer.panelShown) {
                    menuView.showOverlay = false;
                }
                else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                    menuView.showOverlay = false;
                }
                else if (backgroundPanel != null && backgroundPanel.visible) {
                    menuView.showOverlay = false;
                }
                else if (adjustPanel != null && adjustPanel.panelVisible) {
                    menuView.showOverlay = false;
                }
            } else {
                menuView.showOverlay = false;
            }

            // The layer list counts only while editing is enabled.
            if (canEdit && isPointInView(rvListLayers, ev.getRawX(), ev.getRawY())) {
                menuView.showOverlay = false;
            }

            if (maskHelper != null && maskHelper.shown) {
                menuView.showOverlay = false;
            }

            if (touchPointView != null && touchPointView.getVisibility() == View.VISIBLE) {
                menuView.showOverlay = false;
            }

            // Touch coordinates are shifted into layerContainerD's space by subtracting both
            // parent offsets.
            menuView.collapseTo(ev.getX() - container.getX() - layerContainerD.getX(),
                    ev.getY() - container.getY() - layerContainerD.getY());


            // Touching an existing selection marks every view selected, and a touch elsewhere
            // clears them. This happens before the children see the event.
            if (isTouchingSelection(ev.getRawX(), ev.getRawY())) {
                Log.e("=====", "dispatchTouchEvent: true");

                setAllSelected(true);

            } else {
                Log.e("=====", "dispatchTouchEvent: false");

                setAllSelected(false);
            }

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Every text view is set selected again on each release.
            for (StickerView sv : textViews) {
                sv.setSelect(true);
            }
            // A rectangle still active at release selects the stickers inside it. The overlay is
            // then always switched off.
            if (menuView.showOverlay) {
                selectViewsInRect(menuView.getRect());
            }

            menuView.showOverlay = false;
            menuView.invalidate();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            menuView.setBottomRight(ev.getX() - container.getX() - layerContainerD.getX(),
                    ev.getY() - container.getY() - layerContainerD.getY());
        }

        // Exceptions from child dispatch are caught and the event is reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Only views in stickerViews are considered. A view is picked when its center lies strictly
     * inside the rectangle. An empty result leaves the views unchanged.
     */
    private void selectViewsInRect(RectF rectF) {
        if (rectF == null) return;
        multiSelectedViews.clear();
        for (StickerView sv : stickerViews) {
            float[] pos = getViewCenter(sv);
            if (pos[0] > rectF.left && pos[0] < rectF.right && pos[1] > rectF.top && pos[1] < rectF.bottom) {
                multiSelectedViews.add(sv);
            }
        }
        Log.e("EditActivity", "onMultiSelect: " + multiSelectedViews.size());

        if (multiSelectedViews.size() == 0) {
            return;
        }

        try {
            // Picked views are ordered by element level. Views that are neither text nor sticker
            // get level 0 on the left side and 1 on the right. If sorting fails, the error is
            // logged and the unsorted order is kept.
            Collections.sort(multiSelectedViews, new Comparator<StickerView>() {
                @Override
                public int compare(StickerView a, StickerView b) {
                    return getLevel(a, 0) - getLevel(b, 1);
                }

                // Views that are neither text nor sticker get the given fallback level
                private int getLevel(StickerView a, int fallback) {
                    return a.getContentView() instanceof StrokeTextView ? ((StrokeTextView) a.getContentView()).getTextElement().level :
                            a.getContentView() instanceof StickerImageView ? ((StickerImageView) a.getContentView()).stickerElement.level : fallback;
                }
            });
        } catch (Throwable throwable) {
            Log.e("EditActivity", "multiSelectViews: " + throwable);
        }

        // The union box starts inverted, with min at screen size and max at 0, so the first view
        // sets it.
        float minX = screenWidth, minY = screenHeight, maxX = 0, maxY = 0;

        for (StickerView sv : multiSelectedViews) {
            sv.setMultiSelected(true);
            // The four corners of each view are mapped through its matrix, so rotation and scale
            // are included in its axis-aligned bounds.
            boundsPoints[0]=0;
            boundsPoints[1]=0;
            boundsPoints[2]=0;
            boundsPoints[3]=sv.getHeight();
            boundsPoints[4]=sv.getWidth();
            boundsPoints[5]=0;
            boundsPoints[6]=sv.getWidth();
            boundsPoints[7]=sv.getHeight();
            sv.getMatrix().mapPoints(boundsPoints);
            float minX1 = Math.min(Math.min(Math.min(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
            float minY1 = Math.min(Math.min(Math.min(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);
            float maxX1 = Math.max(Math.max(Math.max(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
            float maxY1 = Math.max(Math.max(Math.max(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);


            minX = Math.min(minX, minX1);
            minY = Math.min(minY, minY1);
            maxX = Math.max(maxX, maxX1);
            maxY = Math.max(maxY, maxY1);
        }

        // Widths and heights are truncated to int. For example, a union from 10.7 to 410.2 gives
        // 399.
        int rotationW = (int) (maxX - minX);
        int rotationH = (int) (maxY - minY);

        for (StickerView sv : multiSelectedViews) {
            // Each view's place and size are stored as fractions of the union box less the frame
            // padding. For example, with rotationW 400, framePadding 40 and the view at minX, pX
            // is 20/360.
            float pX = (sv.getX() - minX + StickerView.framePadding / 2.0f) / (rotationW - StickerView.framePadding);
            float pY = (sv.getY() - minY + StickerView.framePadding / 2.0f) / (rotationH - StickerView.framePadding);
            float pW = (sv.getWidth() - StickerView.contentPadding) * 1f / (rotationW - StickerView.framePadding);
            float pH = (sv.getHeight() - StickerView.contentPadding) * 1f / (rotationH - StickerView.framePadding);
            // The current rotation is stored as the starting point, so group transforms can be
            // applied relative to it.
            sv.setStartRotation(sv.getRotation());
            sv.setMultiSelectRect(new CropRatios.Bounds(pX, pY, pW, pH));
            // Views with contentType 2 hold a StrokeTextView that needs its own preparation for
            // group editing.
            if (sv.contentType == 2) {
                ((StrokeTextView) sv.getContentView()).prepareMultiSelect();
            }
        }


        EventTracker.logLocationEvent("功能使用_多选元素", "2.4.1");
        duplicateCount++;
        // The helper layer becomes the group frame. It is unrotated, sized to the union box less
        // the padding, and shifted by half the padding.
        backgroundLayer.setRotation(0);
        backgroundLayer.resetSize(rotationW - StickerView.framePadding, rotationH - StickerView.framePadding);
        backgroundLayer.setX(minX - StickerView.framePadding / 2.0f);
        backgroundLayer.setY(minY - StickerView.framePadding / 2.0f);
        backgroundLayer.setShowBorderAndIcon(true);
    }
}
