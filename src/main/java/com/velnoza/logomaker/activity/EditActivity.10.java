package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.TouchPoint;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.FontManager;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.TextLayoutUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ViewUtils;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CircleColorView;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.NewColorPickerView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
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
import java.util.List;

public class EditActivity extends AppCompatActivity implements
        View.OnClickListener,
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

    public static final String TAG = "EditActivity";

    // Eraser target for an edited sticker.
    private static final int ERASER_TARGET_STICKER = 0;
    // Eraser target for an edited text element.
    private static final int ERASER_TARGET_TEXT = 1;

    public static int canvasHeight = 1080;

    public static int controlBarHeight;

    public static int screenWidth, screenHeight;
    private FrameLayout canvasLayout, layerContainer;
    private FrameLayout canvasContainer;

    private Template template;

    private StickerView stickerView;
    private StickerView textView;
    private int colorTarget;
    private ColorSelectPanel colorPicker;

    private TextEditPanel adjustPanel;
    private KeyboardInputPanel colorPanel;
    private StickerEditPanel stickerPanel;
    private StickerEditPanel2 albumAdjustPanel;

    private boolean needsRefresh;
    private LayerListAdapter layerAdapter;

    @BindView(R.id.eraserView)
    CircleColorView eraserView;

    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;

    @BindView(R.id.rvListLayers)
    RecyclerView rvListLayers;

    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    Unbinder unbinder;
    CropOverlayView menuView;

    private boolean hasChanges = false;
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private final ArrayList<BaseElement> textElements = new ArrayList<>();

    @Override
    public void finishKeyboardTargetText(String startText, String endText, boolean showPanel) {
        // Only counts as an edit when the input differs from the text already shown and is not the
        // panel's placeholder tag (compared ignoring case); otherwise nothing is marked changed
        // and no undo step is recorded.
        if (textView != null && !((StrokeTextView) textView.getContentView()).getText().equals(colorPanel.inputField.getText().toString())
                && !colorPanel.inputField.getText().toString().equalsIgnoreCase(colorPanel.tag)) {
            hasChanges = true;
            // An empty input never leaves an empty text view: the visible text falls back to the "
            // Double Tap to Edit" prompt, so the box still has something to measure and tap.
            if (colorPanel.inputField.getText().toString() == null || "".equals(colorPanel.inputField.getText().toString())) {
                ((StrokeTextView) textView.getContentView()).setText(" Double Tap to Edit");
            } else {
                ((StrokeTextView) textView.getContentView()).setText(colorPanel.inputField.getText().toString());
            }
            // Curved text keeps its current box and only re-applies the curve; straight text
            // (curve 0) is resized to fit the new string.
            int curve = ((StrokeTextView) textView.getContentView()).getTextElement().curve;
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) textView.getContentView()).setCurve(curve);
            } else {
                resizeTextBoxToContent(textView);
            }

            // The undo step for the text change is only recorded when the panel is not reopened;
            // an empty start text is always recorded, even if the end text is also empty.
            if (!showPanel) {
                if (TextUtils.isEmpty(startText) || !startText.equals(endText)) {
                    SubOperateHelper.instance.doChangeText(((StrokeTextView) textView.getContentView()).getTextElement().index, startText, endText);
                }
            }
            refreshTextImage();
        }

        // With no visible edit panel the editor goes back to the layer list and clears the
        // selection; with the panel open only the keyboard input is closed.
        if (adjustPanel == null || !adjustPanel.panelVisible) {
            showLayerList();
            tryDeselectAll();
        } else if (colorPanel != null && colorPanel.isShowing()) {
            KeyboardUtils.hideKeyboard(colorPanel.inputField, this);
            colorPanel.hide();
        }

    }

    /**
     * Resizes the text box to the measured text: width is the widest laid-out line rounded up plus
     * 30dp, height is the layout height plus 2dp. Example: a 212.4px line gives 213px + 30dp.
     * Empty text gets a fixed 150dp x 100dp box.
     */
    private void resizeTextBoxToContent(StickerView element) {
        if (element != null && ((StrokeTextView) element.getContentView()).getTextElement().text != null) {
            // The paint is copied so changing typeface and size for measuring does not touch the
            // view's own paint.
            TextPaint texPaint = new TextPaint(((StrokeTextView) element.getContentView()).getPaint());
            texPaint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) element.getContentView()).getTextElement().fontName));
            texPaint.setTextSize(ScreenUtil.spToPx(((StrokeTextView) element.getContentView()).getTextSize()));
            if (((StrokeTextView) element.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) element.getContentView()).getTextElement().text)) {
                StaticLayout myStaticLayout = TextLayoutUtil.createStaticLayout(texPaint, ((StrokeTextView) element.getContentView()).getTextElement().text, 0, ((StrokeTextView) element.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) element.getContentView()).getLineSpacingExtra());
                element.resetSizeFromContent((int) Math.ceil(TextLayoutUtil.measureLayoutWidth(myStaticLayout)) + DisplayUtil.dipToPx(30), myStaticLayout.getHeight() + DisplayUtil.dipToPx(2));
            } else {
                element.resetSizeFromContent((int) ScreenUtil.dpToPx(150), (int) ScreenUtil.dpToPx(100));
            }
        }
    }

    /**
     * Same measuring rules as resizeTextBoxToContent: ceil(width) + 30dp by layout height + 2dp,
     * or 150dp x 100dp for empty text.
     */
    private void resizeTextBox(StickerView element) {
        if (element != null && ((StrokeTextView) element.getContentView()).getTextElement().text != null) {
            TextPaint texPaint = new TextPaint(((StrokeTextView) element.getContentView()).getPaint());
            texPaint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) element.getContentView()).getTextElement().fontName));
            texPaint.setTextSize(ScreenUtil.spToPx(((StrokeTextView) element.getContentView()).getTextSize()));
            if (((StrokeTextView) element.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) element.getContentView()).getTextElement().text)) {
                StaticLayout myStaticLayout = TextLayoutUtil.createStaticLayout(texPaint, ((StrokeTextView) element.getContentView()).getTextElement().text, 0, ((StrokeTextView) element.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) element.getContentView()).getLineSpacingExtra());
                element.resetSizeFromContent((int) Math.ceil(TextLayoutUtil.measureLayoutWidth(myStaticLayout)) + DisplayUtil.dipToPx(30), myStaticLayout.getHeight() + DisplayUtil.dipToPx(2));
            } else {
                element.resetSizeFromContent((int) ScreenUtil.dpToPx(150), (int) ScreenUtil.dpToPx(100));
            }
        }
    }

    /**
     * Same measurement as the other resize helpers, but the new size is applied with
     * resetCenteredContentSize. The text size comes from textView's element fontSize rather than
     * from the element passed in, so textView must be non-null when this runs.
     */
    private void resizeTextBoxCentered(StickerView element) {
        if (element != null && ((StrokeTextView) element.getContentView()).getTextElement().text != null) {
            TextPaint texPaint = new TextPaint(((StrokeTextView) element.getContentView()).getPaint());
            texPaint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) element.getContentView()).getTextElement().fontName));
            texPaint.setTextSize(ScreenUtil.spToPx(((StrokeTextView) textView.getContentView()).getTextElement().fontSize));
            if (((StrokeTextView) element.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) element.getContentView()).getTextElement().text)) {
                StaticLayout myStaticLayout = TextLayoutUtil.createStaticLayout(texPaint, ((StrokeTextView) element.getContentView()).getTextElement().text, 0, ((StrokeTextView) element.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) element.getContentView()).getLineSpacingExtra());
                Log.e(TAG, "createTemplateByTemplate: " + ((StrokeTextView) textView.getContentView()).getTextElement().fontSize + " " + (int) Math.ceil(TextLayoutUtil.measureLayoutWidth(myStaticLayout)) + " " + myStaticLayout.getHeight());
                element.resetCenteredContentSize((int) Math.ceil(TextLayoutUtil.measureLayoutWidth(myStaticLayout)) + DisplayUtil.dipToPx(30), myStaticLayout.getHeight() + DisplayUtil.dipToPx(2));
            } else {
                element.resetCenteredContentSize((int) ScreenUtil.dpToPx(150), (int) ScreenUtil.dpToPx(100));
            }
        }
    }

    private int delayMillis = 1000;

    @Override
    public void openUploadSticker() {
        // delayMillis is raised from its default 1000 before the picker opens.
        delayMillis = 1001;
        EventTracker.logLocationEvent("\u529f\u80fd\u4f7f\u7528_\u5bfc\u5165icon_\u70b9\u51fb", "2.2.5");
        openImagePicker(false);
    }

    @Override
    public void onEraserSizeChanged(int newSize, int target) {
        // The radius used both for the on-screen eraser circle and for the content's eraser is the
        // slider value plus a fixed 10dp, so a value of 0 still gives a 10dp radius.
        int pxRadius = newSize + (int) ScreenUtil.dpToPx(10);
        eraserView.setRadius(pxRadius);
        // The target decides which selected view gets the radius; nothing is set when that view is
        // null.
        if (target == ERASER_TARGET_STICKER && stickerView != null) {
            ((StickerImageView) stickerView.getContentView()).setRadius(pxRadius);
        } else if (target == ERASER_TARGET_TEXT && textView != null) {
            ((StrokeTextView) textView.getContentView()).setRadius(pxRadius);
        }
    }

    @Override
    public void setEraserVisible(boolean visible) {
        // Places the eraser preview at the centre of the screen, converted from canvas coordinates
        // into the container's coordinates.
        if (visible) {
            float[] touchPoint = new float[2];
            touchPoint[0] = screenWidth / 2f;
            touchPoint[1] = screenHeight / 2f;
            ViewUtils.convertPointsBetweenViews(touchPoint, canvasContainer, container);
            updateEraserPosition(touchPoint);
        }
    }

    @Override
    public void onEraserToolSelected(int target) {
        // When needsRefresh is set, the layer panel is hidden while erasing and shown again in
        // onEraserClosed.
        if (needsRefresh) {
            toggleLayerPanel(false);
        }
        touchPointView.setVisibility(View.VISIBLE);
        eraserView.bringToFront();
        eraserView.setVisibility(View.VISIBLE);
        setEraserVisible(true);

        // Mode 4 is the eraser sub-mode; onEraserClosed sets it back to 0, and the sub-operate
        // buttons are refreshed after each change.
        SubOperateHelper.instance.setMode(4);
        refreshSubOperateButtons();
        if (target == ERASER_TARGET_STICKER && stickerView != null) {
            stickerView.setShowBorderAndIcon(false);
            StickerImageView content = (StickerImageView) stickerView.getContentView();
            // Records the eraser path as it stands when erasing starts, so it can be restored
            // later; 0 marks a sticker target and 1 a text target.
            SubOperateHelper.instance.doSubEraser(content.sticker.index, 0, content.sticker.eraserPath);

            // Only one sticker panel gets the current eraser path: the sticker panel if it is
            // showing, otherwise the album adjust panel if it is active.
            if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.setEraserPath(content.sticker.eraserPath);
            } else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.setTag(content.sticker.eraserPath);
            }
        } else if (target == ERASER_TARGET_TEXT && textView != null) {
            textView.setShowBorderAndIcon(false);
            StrokeTextView content = (StrokeTextView) textView.getContentView();
            SubOperateHelper.instance.doSubEraser(content.getTextElement().index, 1, content.getTextElement().eraserPath);
            content.setEraseMode(true);

            if (adjustPanel != null && adjustPanel.panelVisible) {
                adjustPanel.setPanelTag(content.getTextElement().eraserPath);
            }
        }
    }

    @Override
    public void onEraserModeChanged(int mode, int target) {
        if (target == ERASER_TARGET_STICKER && stickerView != null) {
            ((StickerImageView) stickerView.getContentView()).setEditType(mode);
        } else if (target == ERASER_TARGET_TEXT && textView != null) {
            ((StrokeTextView) textView.getContentView()).setEditType(mode);
        }
    }

    @Override
    public void onEraserClosed(boolean save, int target, String eraserPath) {
        if (needsRefresh) {
            toggleLayerPanel(true);
        }

        touchPointView.setVisibility(View.INVISIBLE);
        eraserView.setVisibility(View.INVISIBLE);
        // The sub-operation state is cleared and the mode reset before the content is restored, so
        // the sub-operate buttons match the normal editing state.
        SubOperateHelper.instance.clearEraser();
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        if (target == ERASER_TARGET_STICKER) {
            if (stickerView != null) {
                stickerView.setShowBorderAndIcon(true);
                StickerImageView content = (StickerImageView) stickerView.getContentView();
                if (save) {
                    content.sticker.eraserPath = eraserPath;
                    Bitmap eraserBitmap = BitmapUtils.decodeSampledFile(content.sticker.eraserPath);
                    content.clearStrokes();
                    content.setEraserBitmap(eraserBitmap);
                } else {
                    applyStickerImageLater();
                    queueStickerEraser(content);
                }
                // Edit type 0 is the default editing mode, set back whether the eraser result was
                // kept or not.
                content.setEditType(0);
            }
        } else if (target == ERASER_TARGET_TEXT) {
            if (textView != null) {
                textView.setShowBorderAndIcon(true);
                StrokeTextView content = (StrokeTextView) textView.getContentView();
                if (save) {
                    content.getTextElement().eraserPath = eraserPath;
                    Bitmap eraserBitmap = BitmapUtils.decodeSampledFile(content.getTextElement().eraserPath);
                    content.clearStrokes();
                    content.setEraserBitmap(eraserBitmap);
                } else {
                    refreshTextImage();
                    queueTextEraser(content);
                }
                content.setEditType(0);
            }
        }
    }

    /**
     * With no strokes there is nothing to draw, so no background work and no new eraser file are
     * started.
     */
    private void queueStickerEraser(StickerImageView stickerContent) {
        if (stickerContent.pointLists.isEmpty()) {
            return;
        }
        ThreadUtil.runInBackground(() -> {
            saveStickerEraser(stickerContent);
        });
    }

    /**
     * Builds the new mask at the sticker's result size. It starts from the old mask scaled to fit,
     * or all white if there is none. Each stroke then either paints white (editType 1) or cuts out
     * with DST_OUT (editType 0). The result is saved as PNG under a new path, and an undo step is
     * recorded from the old path to the new one.
     */
    private void saveStickerEraser(StickerImageView stickerContent) {
        try {
            if (stickerContent != null) {
                StickerElement sticker = stickerContent.sticker;
                String srcEraserPath = sticker.eraserPath;
                String newEraserPath = FileUtil.createEraserPath(template.templatePath, null);
                // The element points to the new file before the PNG is written; if an exception
                // occurs later, it is only logged and the path stays changed.
                sticker.eraserPath = newEraserPath;
                Bitmap resultBitmap = stickerContent.getResultBitmap();
                // Only the size and config of the result bitmap are used; its pixels are cleared
                // so the mask starts empty.
                Bitmap resultBitmap2 = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                resultBitmap2.eraseColor(Color.TRANSPARENT);
                Bitmap eraserBitmap0 = stickerContent.getEraserBitmap();
                Canvas canvas = new Canvas(resultBitmap2);
                Matrix matrix = new Matrix();
                if (eraserBitmap0 != null && !eraserBitmap0.isRecycled()) {
                    // The scale maps the old mask onto the new bitmap. Example: a 200x100 mask on
                    // a 400x200 result is scaled by 2 on both axes.
                    matrix.setScale(resultBitmap2.getWidth() / (float) eraserBitmap0.getWidth(), resultBitmap2.getHeight() / (float) eraserBitmap0.getHeight());
                    canvas.drawBitmap(eraserBitmap0, matrix, null);
                } else {
                    resultBitmap2.eraseColor(0xffffffff);
                }
                List<List<TouchPoint>> pointFullList = stickerContent.getPointFullList();
                List<Path> pathList = stickerContent.getPathList();
                Paint paint = new Paint(stickerContent.getMaskPaint());
                for (int i = 0; i < pointFullList.size(); i++) {
                    List<TouchPoint> pointList = pointFullList.get(i);
                    if (pointList != null && pointList.size() != 0) {
                        // A stroke's edit type and width come from its first point; a stroke with
                        // no paths at the same index is skipped.
                        if (pointList.get(0).editType == 1) {
                            paint.setXfermode(null);
                            paint.setColor(Color.WHITE);
                        } else if (pointList.get(0).editType == 0) {
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        }
                        paint.setStrokeWidth(pointList.get(0).radius);
                        if (i < pathList.size()) {
                            canvas.drawPath(pathList.get(i), paint);
                        }
                    }
                }
                ImageUtil.savePng(resultBitmap2, sticker.eraserPath);
                stickerContent.setEraserBitmap(resultBitmap2);
                stickerContent.clearStrokes();
                SubOperateHelper.instance.doEraser(sticker.index, 0, srcEraserPath, newEraserPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveEraser: " + e);
        }
    }

    private void queueTextEraser(StrokeTextView textContent) {
        if (textContent.strokes.isEmpty()) {
            return;
        }
        ThreadUtil.runInBackground(() -> {
            saveTextEraser(textContent);
        });
    }


    /**
     * Text counterpart of saveStickerEraser. The mask is sized to the view's current width and
     * height, and erase mode is switched off once the new mask is applied.
     */
    private void saveTextEraser(StrokeTextView textContent) {
        try {
            if (textContent != null) {
                TextElement textElement = textContent.getTextElement();
                String srcEraserPath = textElement.eraserPath;
                String newEraserPath = FileUtil.createEraserPath(template.templatePath, null);
                textElement.eraserPath = newEraserPath;

                Bitmap textBitmap = Bitmap.createBitmap(textContent.getWidth(), textContent.getHeight(), Bitmap.Config.ARGB_8888);
                textBitmap.eraseColor(Color.TRANSPARENT);
                Bitmap eraserBitmap0 = textContent.getEraserBitmap();
                Canvas canvas = new Canvas(textBitmap);
                Matrix matrix = new Matrix();
                if (eraserBitmap0 != null && !eraserBitmap0.isRecycled()) {
                    matrix.setScale(textBitmap.getWidth() / (float) eraserBitmap0.getWidth(), textBitmap.getHeight() / (float) eraserBitmap0.getHeight());
                    canvas.drawBitmap(eraserBitmap0, matrix, null);
                } else {
                    textBitmap.eraseColor(0xffffffff);
                }
                List<List<TouchPoint>> pointFullList = textContent.strokes;
                List<Path> pathList = textContent.getPathList();
                Paint paint = new Paint(textContent.getMaskPaint());
                for (int i = 0; i < pointFullList.size(); i++) {
                    List<TouchPoint> pointList = pointFullList.get(i);
                    if (pointList != null && pointList.size() != 0) {
                        if (pointList.get(0).editType == 1) {
                            paint.setXfermode(null);
                            paint.setColor(Color.WHITE);
                        } else if (pointList.get(0).editType == 0) {
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        }
                        paint.setStrokeWidth(pointList.get(0).radius);
                        if (i < pathList.size()) {
                            canvas.drawPath(pathList.get(i), paint);
                        }
                    }
                }
                ImageUtil.savePng(textBitmap, textElement.eraserPath);
                textContent.setEraserBitmap(textBitmap);
                textContent.setEraseMode(false);
                textContent.clearStrokes();
                SubOperateHelper.instance.doEraser(textElement.index, 1, srcEraserPath, newEraserPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveEraser: " + e);
        }
    }

    @Override
    public void onStickerPicked(Sticker sticker) {
        addSticker(sticker);
    }


    @Override
    public void onColorPicked(int color) {
        // Switching to a plain colour sets type 200, clears the material name and uses group
        // "Color". An undo step is recorded between the state before and after the change.
        if (stickerView != null) {
            hasChanges = true;
            // Stores the old sticker state for undo/redo operations.
            OperateStickerColorBean start = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
            ((StickerImageView) stickerView.getContentView()).sticker.type = 200;
            ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
            ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = "Color";
            ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = color;
            ((StickerImageView) stickerView.getContentView()).invalidate();
            // Stores the new sticker state for undo/redo operations.
            SubOperateHelper.instance.doSubStickerColor(((StickerImageView) stickerView.getContentView()).sticker.index, start, new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker));
            applyStickerImageLater();
        }
        if (stickerPanel != null && stickerPanel.isShowing) {
            stickerPanel.animatePanelToDefault();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active) {
            albumAdjustPanel.animatePanelHeight();
        }
    }

    @Override
    public void onMaterialPicked(Materail data) {
        if (stickerView != null) {
            hasChanges = true;
            OperateStickerColorBean start = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
            ((StickerImageView) stickerView.getContentView()).sticker.type = 201;
            ((StickerImageView) stickerView.getContentView()).sticker.materialName = data.name;
            ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = data.group;
            // Loads the material from assets first, then falls back to the material file on storage.
            Bitmap materialBitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + data.name);
            if (materialBitmap == null) {
                materialBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(data.name).getPath());
            }
            if (materialBitmap != null) {
                Bitmap newMaterial = ImageUtil.zoomImage(materialBitmap, stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                ((StickerImageView) stickerView.getContentView()).setMaterail(newMaterial);
            }
            applyStickerImageLater();
            if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.animatePanelToDefault();
            }
            if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.animatePanelHeight();
            }
            SubOperateHelper.instance.doSubStickerColor(((StickerImageView) stickerView.getContentView()).sticker.index, start, new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker));
        }
    }

    /**
     * Text stickers are ignored. The old image file is deleted and a new path is set at once, but
     * the image is applied 200ms later on the UI thread.
     */
    private void replaceStickerImage(StickerView sticker) {
        if (sticker == null || sticker.getContentView() instanceof StrokeTextView) {
            return;
        }
        StickerElement stickerElement = ((StickerImageView) sticker.getContentView()).sticker;
        FileUtil.deletePath(stickerElement.imagePath);
        String newImagePath = FileUtil.createImagePath(template.templatePath, null);
        stickerElement.imagePath = newImagePath;
        StickerImageView content = (StickerImageView) sticker.getContentView();
        canvasContainer.postDelayed(() -> {
            applyStickerImage(content, stickerElement);
        }, 200);
    }

    private void applyStickerImage(StickerImageView content, StickerElement stickerElement) {
        if (content == null) {
            return;
        }
        onStickerEdited(stickerElement, content);
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same replacement as replaceStickerImage for the selected sticker. After the delay it also
     * selects the sticker in the layer list and scrolls the list to it.
     */
    private void applyStickerImageLater() {
        if (stickerView == null) {
            return;
        }
        StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).sticker;
        FileUtil.deletePath(stickerElement.imagePath);
        String newImagePath = FileUtil.createImagePath(template.templatePath, null);
        stickerElement.imagePath = newImagePath;
        StickerImageView content = (StickerImageView) stickerView.getContentView();
        canvasContainer.postDelayed(() -> {
            applyStickerImageAndList(content, stickerElement);
        }, 200);
    }

    private void applyStickerImageAndList(StickerImageView content, StickerElement stickerElement) {
        if (content == null) {
            return;
        }
        onStickerEdited(stickerElement, content);
        if (layerAdapter != null && rvListLayers != null) {
            layerAdapter.setSelectedElement(stickerElement);
            rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
        }
    }

    @Override
    public void openColorSelector() {
        // 112 marks the sticker colour as the target of the colour panel.
        colorTarget = 112;
        if (colorPicker == null) {
            colorPicker = new ColorSelectPanel(rlMain, (int) ScreenUtil.dpToPx(252), this);
        }
        SubOperateHelper.instance.setMode(1);
        refreshSubOperateButtons();

        // One undo step is recorded per drag of the picker: the state at touch start is compared
        // with touch end, and nothing is recorded if neither type nor colour changed.
        colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
            OperateStickerColorBean start;

            @Override
            public void onTouchStart() {
                start = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
            }

            @Override
            public void onTouchEnd() {
                OperateStickerColorBean end = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
                if (end.type == start.type && end.color == start.color) {
                    return;
                }
                SubOperateHelper.instance.doSubStickerColor(((StickerImageView) stickerView.getContentView()).sticker.index, start, end);
            }
        });
        // stickerView is dereferenced here before the null check below, so it must already be
        // selected when this panel opens.
        colorPicker.showElement(1, ((StickerImageView) stickerView.getContentView()).sticker);
        // A sticker without a material shows its own colour in the picker; a sticker with a
        // material starts the picker at black.
        if (stickerView != null && TextUtils.isEmpty(((StickerImageView) stickerView.getContentView()).sticker.materialName)) {
            colorPicker.setColor2(((StickerImageView) stickerView.getContentView()).sticker.stickerColor);
        } else {
            colorPicker.setColor2(Color.BLACK);
        }
        hideTopBar((int) ScreenUtil.dpToPx(252));
        if (stickerPanel != null && stickerPanel.isShowing) {
            stickerPanel.animatePanelToDefault();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active) {
            albumAdjustPanel.animatePanelHeight();
        }

    }


    @Override
    public void onPanelClosed2() {
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
        showLayerList();
        tryDeselectAll();
    }
}
