package com.velnoza.logomaker.activity;

import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.FontManager;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.TextLayoutUtil;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.NewColorPickerView;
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
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.velnoza.logomaker.view.sticker.ToolPanel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener,
        MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener,
        KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback,
        TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener,
        SavePanel.SavePanelListener {
    public static int screenWidth = 0;
    public static int controlBarHeight = 0;
    private FrameLayout canvasContainer;
    private StickersLayout contentContainer;
    private Template template;
    private StickerView stickerView;
    private StickerView textView;
    private int colorTarget;
    private ColorSelectPanel colorPicker;
    private TextEditPanel adjustPanel;
    private KeyboardInputPanel colorPanel;
    private ToolPanel toolPanel;
    private LayerListAdapter layerAdapter;
    CropOverlayView menuView;
    @BindView(com.velnoza.logomaker.R.id.mask)
    View mask;
    @BindView(com.velnoza.logomaker.R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(com.velnoza.logomaker.R.id.rvListLayers)
    RecyclerView rvListLayers;
    private boolean firstShow = true;
    private Map<Integer, View> viewMap = new HashMap<>();
    private Map<Integer, Integer> idMap = new HashMap<>();
    private List<StickerView> allViews = new ArrayList<>();
    private List<StickerView> textViews = new ArrayList<>();
    private boolean hasChanges = false;
    private List<BaseElement> layerElements = new ArrayList<>();
    private final ArrayList<BaseElement> textElements = new ArrayList<>();
    private final ArrayList<BaseElement> tempElements = new ArrayList<>();

    /**
     * Resizes the currently selected text sticker to fit its curved text. A curve of 0 means flat
     * text, which is left to the plain-text relayout, so nothing is done. The curve is taken as a
     * signed percentage where 100 is a full circle.
     */
    public void refreshCurrentTextLocation(int curve) {
        if (curve == 0) {
            return;
        }
        if (this.textView != null && ((StrokeTextView) this.textView.getContentView()).getTextElement().text != null) {
            TextPaint paint = new TextPaint(((StrokeTextView) this.textView.getContentView()).getPaint());
            if (Build.VERSION.SDK_INT >= 21) {
                // Letter spacing is only settable on the paint from API 21. On older versions the
                // measured width leaves out word spacing, so the curve size comes out smaller.
                paint.setLetterSpacing(((StrokeTextView) this.textView.getContentView()).getTextElement().wordSpacing / 13.0F);
            }
            paint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) this.textView.getContentView()).getTextElement().fontName));
            paint.setTextSize(ScreenUtil.textSizeToPx(((StrokeTextView) this.textView.getContentView()).getTextSize()));
            // Empty text is skipped because a layout of "" has zero width and gives nothing
            // meaningful to size against.
            if (((StrokeTextView) this.textView.getContentView()).getTextElement().text != null
                    && !"".equals(((StrokeTextView) this.textView.getContentView()).getTextElement().text)) {
                StaticLayout layout = TextLayoutUtil.createStaticLayout(paint, ((StrokeTextView) this.textView.getContentView()).getTextElement().text, 0,
                        1.0F, 0.0F);
                float fontHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                float lineSpacing = ((StrokeTextView) this.textView.getContentView()).getTextElement().lineSpacing;
                // The curved text runs along a circle whose circumference is the line width
                double lineWidth = layout.getLineWidth(0);
                // Treat the single line's width as the circumference of the circle the curved text
                // runs on, so diameter = width / PI; a 314 px line gives a 100 px diameter.
                int diameter = (int) (lineWidth / Math.PI);
                if (curve > 0) {
                    double arcWidth = TextLayoutUtil.getArcLineWidth(layout);
                    diameter = (int) (arcWidth / Math.PI);
                }
                // A very short or empty first line can truncate the diameter to 0. The whole
                // layout's widest line is then used instead, so the curve never collapses to a
                // point.
                if (diameter == 0) {
                    double layoutWidth = TextLayoutUtil.getLayoutWidth(layout);
                    diameter = (int) (layoutWidth / Math.PI);
                }
                int textWidth = (int) TextLayoutUtil.getLayoutWidth(layout);
                int textHeight = (int) (layout.getHeight() + fontHeight);
                String[] lines = ((StrokeTextView) this.textView.getContentView()).getTextElement().text.split("\n");
                float doubleFontHeight = fontHeight * 2.0F;
                // Each line adds two font heights to the circle, one for each side of the ring.
                // Example: diameter 100 with 2 lines of font height 20 gives 100 + 2 * 40 = 180.
                float circleSize = (int) (diameter + lines.length * doubleFontHeight);
                float doubleLineSpacing = lineSpacing * 2.0F;
                // Line spacing is also counted twice for every gap between lines. With 3 lines and
                // spacing 5 this adds 2 * 10 = 20, and a single line adds nothing.
                int fullCurveSize = (int) (circleSize + (lines.length - 1) * doubleLineSpacing);
                // This is the flat (uncurved) bounding width: the text width plus the same
                // per-line padding and spacing used for the circle size, so both extremes are
                // measured alike.
                int maxWidth = (int) ((int) (textWidth + doubleFontHeight * lines.length) + doubleLineSpacing * (lines.length - 1));
                int width;
                int height;
                // Interpolate between the flat size and the full circle size by the curve amount
                if (curve > 0) {
                    // Width shrinks linearly from maxWidth toward fullCurveSize as curve grows,
                    // reaching it at curve 100. Example: maxWidth 400, full 180, curve 50 gives
                    // 400 - 220 * 0.5 = 290.
                    width = (int) (maxWidth - (maxWidth - fullCurveSize) * curve / 100.0F);
                    // Height grows twice as fast as width, reaching the full circle size at curve
                    // 50. Past 50 it overshoots, and the clamp below caps it.
                    height = (int) (textHeight + (fullCurveSize - textHeight) * curve / 50.0F);
                } else {
                    // For a negative curve the signs flip, so the same formulas move toward the
                    // circle size as |curve| grows. The box stays symmetric for curves above and
                    // below the baseline.
                    width = (int) (maxWidth + (maxWidth - fullCurveSize) * curve / 100.0F);
                    height = (int) (textHeight - (fullCurveSize - textHeight) * curve / 50.0F);
                }
                // Clamp so the box is never narrower than the full circle. When fullCurveSize
                // exceeds maxWidth, the interpolation would otherwise push the width below it.
                if (width < fullCurveSize) {
                    width = fullCurveSize;
                }
                // Caps the height overshoot for |curve| above 50, so the box never exceeds the
                // circle size.
                if (height > fullCurveSize) {
                    height = fullCurveSize;
                }
                Log.e("EditActivity", "resetTextLocation: " + width + " " + height);
                this.textView.resizeForCurve(width, height);
            }
        }
    }

    /**
     * Same sizing as refreshCurrentTextLocation, but for any given sticker. Views whose content is
     * not a StrokeTextView are ignored.
     */
    public void refreshTextLocation(StickerView view, int curve) {
        if (curve == 0) {
            return;
        }
        if (view != null && view.getContentView() instanceof StrokeTextView && ((StrokeTextView) view.getContentView()).getTextElement().text != null) {
            TextPaint paint = new TextPaint(((StrokeTextView) view.getContentView()).getPaint());
            if (Build.VERSION.SDK_INT >= 21) {
                paint.setLetterSpacing(((StrokeTextView) view.getContentView()).getTextElement().wordSpacing / 13.0F);
            }
            paint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) view.getContentView()).getTextElement().fontName));
            paint.setTextSize(ScreenUtil.textSizeToPx(((StrokeTextView) view.getContentView()).getTextSize()));
            if (((StrokeTextView) view.getContentView()).getTextElement().text != null
                    && !"".equals(((StrokeTextView) view.getContentView()).getTextElement().text)) {
                StaticLayout layout = TextLayoutUtil.createStaticLayout(paint, ((StrokeTextView) view.getContentView()).getTextElement().text, 0,
                        1.0F, 0.0F);
                float fontHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                float lineSpacing = ((StrokeTextView) view.getContentView()).getTextElement().lineSpacing;
                // The curved text runs along a circle whose circumference is the line width
                double lineWidth = layout.getLineWidth(0);
                int diameter = (int) (lineWidth / Math.PI);
                if (curve > 0) {
                    double arcWidth = TextLayoutUtil.getArcLineWidth(layout);
                    diameter = (int) (arcWidth / Math.PI);
                }
                if (diameter == 0) {
                    double layoutWidth = TextLayoutUtil.getLayoutWidth(layout);
                    diameter = (int) (layoutWidth / Math.PI);
                }
                int textWidth = (int) TextLayoutUtil.getLayoutWidth(layout);
                int textHeight = (int) (layout.getHeight() + fontHeight);
                String[] lines = ((StrokeTextView) view.getContentView()).getTextElement().text.split("\n");
                float doubleFontHeight = fontHeight * 2.0F;
                float circleSize = (int) (diameter + lines.length * doubleFontHeight);
                float doubleLineSpacing = lineSpacing * 2.0F;
                int fullCurveSize = (int) (circleSize + (lines.length - 1) * doubleLineSpacing);
                int maxWidth = (int) ((int) (textWidth + doubleFontHeight * lines.length) + doubleLineSpacing * (lines.length - 1));
                int width;
                int height;
                // Interpolate between the flat size and the full circle size by the curve amount
                if (curve > 0) {
                    width = (int) (maxWidth - (maxWidth - fullCurveSize) * curve / 100.0F);
                    height = (int) (textHeight + (fullCurveSize - textHeight) * curve / 50.0F);
                } else {
                    width = (int) (maxWidth + (maxWidth - fullCurveSize) * curve / 100.0F);
                    height = (int) (textHeight - (fullCurveSize - textHeight) * curve / 50.0F);
                }
                if (width < fullCurveSize) {
                    width = fullCurveSize;
                }
                if (height > fullCurveSize) {
                    height = fullCurveSize;
                }
                Log.e("EditActivity", "resetTextLocation: " + width + " " + height);
                view.resizeForCurve(width, height);
            }
        }
    }

    @Override
    public void onLetterSpacingChanged(float spacing) {
        this.hasChanges = true;
        if (this.textView != null) {
            // Out-of-range values from the panel are clamped to [0, MAX_LETTER_SPACING] before
            // they are applied.
            if (spacing > TextEditPanel.MAX_LETTER_SPACING) {
                spacing = TextEditPanel.MAX_LETTER_SPACING;
            } else if (spacing < 0.0F) {
                spacing = 0.0F;
            }
            int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
            // With a curve, the box is resized from the new spacing first, and then the curve is
            // reapplied so the text is redrawn into the resized box. The order matters because
            // setCurve draws against the current size.
            if (curve != 0) {
                ((StrokeTextView) this.textView.getContentView()).setMyLetterSpacing(spacing);
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
            } else {
                ((StrokeTextView) this.textView.getContentView()).setMyLetterSpacing(spacing);
                relayoutPlainText(this.textView);
            }
        }
    }

    @Override
    public void onLineSpacingChanged(float spacing) {
        if (this.textView != null) {
            this.hasChanges = true;
            // Clamped to [0, MAX_LINE_SPACING]. The spacing is set before the curve check, so both
            // layout paths measure the new value.
            if (spacing > TextEditPanel.MAX_LINE_SPACING) {
                spacing = TextEditPanel.MAX_LINE_SPACING;
            } else if (spacing < 0.0F) {
                spacing = 0.0F;
            }
            int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
            ((StrokeTextView) this.textView.getContentView()).setLineSpace(spacing);
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
            } else {
                refitTextView(this.textView);
            }
        }
    }

    @Override
    public void onTextStyleChanged() {
        refreshTextImage();
    }

    @Override
    public void onFontSelected(String font) {
        if (this.textView != null) {
            this.hasChanges = true;
            // The previous font name is captured before setTypeface changes it, so the undo record
            // holds both the old and the new font.
            String fontName = ((StrokeTextView) this.textView.getContentView()).getTextElement().fontName;
            ((StrokeTextView) this.textView.getContentView()).setTypeface(font);
            int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
            } else {
                refitTextView(this.textView);
            }
            SubOperateHelper.instance.doFont(((StrokeTextView) this.textView.getContentView()).getTextElement().index, fontName, font);
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    /**
     * The old rendered image is deleted and a fresh path is assigned at once. The new bitmap is
     * written 200 ms later so the view has time to lay out and draw with the new style first.
     */
    private void updateTextImage(StickerView view) {
        if (view != null && !(view.getContentView() instanceof StickerImageView)) {
            TextElement textElement = ((StrokeTextView) view.getContentView()).getTextElement();
            FileUtil.deletePath(textElement.imagePath);
            textElement.imagePath = FileUtil.createImagePath(this.template.templatePath, null);
            StrokeTextView contentView = (StrokeTextView) view.getContentView();
            // The view and element are captured now, so the delayed save uses them even if the
            // selection changes before it runs.
            this.canvasContainer.postDelayed(() -> refreshTextLayerList(contentView, textElement), 200L);
        }
    }

    private void refreshTextLayerList(StrokeTextView view, TextElement element) {
        if (view == null) {
            return;
        }
        saveTextImage(element, view);
        if (this.layerAdapter != null) {
            this.layerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same re-render as updateTextImage, but for the selected text. It also reselects the element
     * in the layer list and scrolls to it once the image is saved.
     */
    private void refreshTextImage() {
        if (this.textView == null) {
            return;
        }
        TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
        FileUtil.deletePath(textElement.imagePath);
        textElement.imagePath = FileUtil.createImagePath(this.template.templatePath, null);
        StrokeTextView contentView = (StrokeTextView) this.textView.getContentView();
        this.canvasContainer.postDelayed(() -> refreshSelectedTextLayer(contentView, textElement), 200L);
    }

    private void refreshSelectedTextLayer(StrokeTextView view, TextElement element) {
        if (view == null) {
            return;
        }
        saveTextImage(element, view);
        if (this.layerAdapter != null && this.rvListLayers != null) {
            this.layerAdapter.setSelectedElement(element);
            this.rvListLayers.scrollToPosition(this.layerAdapter.getSelectedPosition());
        }
    }

    @Override
    public void onTextColorChanged(int color) {
        if (this.textView != null) {
            this.hasChanges = true;
            // The color state is snapshotted before any change so the undo step can restore it.
            OperateTextColorBean oldBean = new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement());
            ((StrokeTextView) this.textView.getContentView()).getTextElement().textType = 0;
            ((StrokeTextView) this.textView.getContentView()).getTextElement().materialGroup = "Color";
            ((StrokeTextView) this.textView.getContentView()).getTextElement().fontFx = null;
            ((StrokeTextView) this.textView.getContentView()).setTextColor(color);
            SubOperateHelper.instance.doTextColor(((StrokeTextView) this.textView.getContentView()).getTextElement().index, oldBean,
                    new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement()));
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onKeyboardRequested() {
        if (this.colorPanel == null) {
            this.colorPanel = new KeyboardInputPanel(this.rlMain, 0, this);
        }
        this.mask.setVisibility(0);
        this.colorPanel.bringToFront();
        KeyboardUtils.showKeyboard(this.colorPanel.inputField, this);
        this.colorPanel.setKeepOpen(false);
        this.colorPanel.inputField.requestFocus();
    }

    @Override
    public void onNoneColorSelected() {
        if (this.textView != null) {
            // colorTarget records which property the shared color panel is editing: 111 is text
            // fill, 113 is stroke and 114 is shadow.
            this.colorTarget = 111;
            if (this.colorPicker == null) {
                this.colorPicker = new ColorSelectPanel(this.rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
            }
            // The starting color is captured on touch down and one undo step is recorded on touch
            // up, so a drag makes a single entry rather than one per move. If type and color are
            // unchanged, nothing is recorded.
            this.colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
                OperateTextColorBean startColor;

                @Override
                public void onTouchStart() {
                    this.startColor = new OperateTextColorBean(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement());
                }

                @Override
                public void onTouchEnd() {
                    OperateTextColorBean endColor = new OperateTextColorBean(((StrokeTextView) EditActivity.this.textView.getContentView())
                            .getTextElement());
                    if (endColor.type == this.startColor.type && endColor.color == this.startColor.color) {
                        return;
                    }
                    SubOperateHelper.instance.doTextColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index,
                            this.startColor, endColor);
                }
            });
            this.colorPicker.showElement(2, ((StrokeTextView) this.textView.getContentView()).getTextElement());
            SubOperateHelper.instance.setMode(1);
            refreshSubOperateButtons();
            // A text that is not a plain color (textType != 0) has no last solid color, so the
            // picker starts at opaque black.
            if (((StrokeTextView) this.textView.getContentView()).getTextElement().textType == 0) {
                this.colorPicker.setColor2(((StrokeTextView) this.textView.getContentView()).lastTextColor);
            } else {
                this.colorPicker.setColor2(-16777216);
            }
            hideTopBar((int) ScreenUtil.dpToPx(252.0F));
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onNoneStrokeSelected() {
        if (this.textView != null) {
            this.colorTarget = 113;
            if (this.colorPicker == null) {
                this.colorPicker = new ColorSelectPanel(this.rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
            }
            SubOperateHelper.instance.setMode(1);
            refreshSubOperateButtons();
            this.colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
                int startOutline;

                @Override
                public void onTouchStart() {
                    this.startOutline = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().outlineColor;
                }

                @Override
                public void onTouchEnd() {
                    int outlineColor = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().outlineColor;
                    if (this.startOutline == outlineColor) {
                        return;
                    }
                    SubOperateHelper.instance.doStrokeColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index,
                            this.startOutline, outlineColor);
                }
            });
            this.colorPicker.showColor(5, ((StrokeTextView) this.textView.getContentView()).getTextElement().outlineColor);
            this.colorPicker.setColor2(((StrokeTextView) this.textView.getContentView()).lastStrokeColor);
            hideTopBar((int) ScreenUtil.dpToPx(252.0F));
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onNoneShadowSelected() {
        if (this.textView != null) {
            this.colorTarget = 114;
            if (this.colorPicker == null) {
                this.colorPicker = new ColorSelectPanel(this.rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
            }
            SubOperateHelper.instance.setMode(1);
            refreshSubOperateButtons();
            this.colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
                int startShadow;

                @Override
                public void onTouchStart() {
                    this.startShadow = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().shadowColor;
                }

                @Override
                public void onTouchEnd() {
                    int shadowColor = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().shadowColor;
                    if (this.startShadow == shadowColor) {
                        return;
                    }
                    SubOperateHelper.instance.doShadowColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index,
                            this.startShadow, shadowColor);
                }
            });
            this.colorPicker.showColor(4, ((StrokeTextView) this.textView.getContentView()).getTextElement().shadowColor);
            this.colorPicker.setColor2(((StrokeTextView) this.textView.getContentView()).lastShadowColor);
            hideTopBar((int) ScreenUtil.dpToPx(252.0F));
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onStrokeWidthChanged(float width, boolean z) {
        if (this.textView != null) {
            ((StrokeTextView) this.textView.getContentView()).getTextElement().hasOutline = true;
            ((StrokeTextView) this.textView.getContentView()).setStrokeWidth(width);
            if (!z) {
                SubOperateHelper.instance.doStroke(((StrokeTextView) this.textView.getContentView()).getTextElement().index, 0.0F, width);
            }
        }
    }

    @Override
    public void onStrokeColorChanged(int color) {
        if (this.textView != null) {
            TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
            // The old outline color is read before setStrokeColor overwrites it, so the undo step
            // gets the true previous value.
            SubOperateHelper.instance.doStrokeColor(textElement.index, textElement.outlineColor, color);
            ((StrokeTextView) this.textView.getContentView()).setStrokeColor(color);
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onShadowDistanceChanged(float radius, boolean z) {
        if (this.textView != null) {
            ((StrokeTextView) this.textView.getContentView()).getTextElement().hasShadow = true;
            ((StrokeTextView) this.textView.getContentView()).setShadowRadius(radius);
            if (!z) {
                SubOperateHelper.instance.doShadow(((StrokeTextView) this.textView.getContentView()).getTextElement().index, 0.0F, radius);
            }
        }
    }

    @Override
    public void onStickerEditDone() {
        if (this.layerAdapter != null && this.stickerView != null) {
            StickerElement element = ((StickerImageView) this.stickerView.getContentView()).stickerElement;
            this.layerAdapter.setSelectedElement(element);
        }
        finishStickerEdit();
    }

    @Override
    public void onAlphaChanged(float alpha) {
        if (this.textView != null) {
            ((StrokeTextView) this.textView.getContentView()).getTextElement().alpha = alpha;
            ((StrokeTextView) this.textView.getContentView()).setAlpha(alpha);
        }
        if (this.stickerView != null) {
            ((StickerImageView) this.stickerView.getContentView()).stickerElement.alpha = alpha;
            ((StickerImageView) this.stickerView.getContentView()).setAlpha(alpha);
        }
    }

    @Override
    public void onShadowColorChanged(int color) {
        if (this.textView != null) {
            TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
            // The old shadow color is read before it is overwritten, so the undo step records the
            // true previous value.
            SubOperateHelper.instance.doShadowColor(textElement.index, textElement.shadowColor, color);
            ((StrokeTextView) this.textView.getContentView()).setShadowColor(color);
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onMaterialApplied(Materail material) {
        if (this.textView != null) {
            this.hasChanges = true;
            // This snapshot is taken before the material is applied, as in onTextColorChanged, so
            // undo returns to the previous fill.
            OperateTextColorBean oldBean = new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement());
            ((StrokeTextView) this.textView.getContentView()).getTextElement().materialGroup = material.group;
            ((StrokeTextView) this.textView.getContentView()).setMaterialBitmap(material.name);
            SubOperateHelper.instance.doTextColor(((StrokeTextView) this.textView.getContentView()).getTextElement().index, oldBean,
                    new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement()));
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onPanelClosed() {
        showLayerList();
        tryDeselectAll();
    }

    @Override
    public void onEditFinished(TextElement element, OperatePositionBean position, boolean forceRefresh) {
        // Finishing an edit session discards the text-editing undo history and refreshes the undo
        // and redo buttons to match.
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
        if (this.textView != null) {
            this.hasChanges = true;
            // A null element means the text was removed while editing
            if (element == null) {
                // The deleted text is removed from every list, the container, the template and the
                // layer list, and its rendered image file is deleted. The lookups need the
                // element, so textView is cleared last.
                this.textViews.remove(this.textView);
                this.allViews.remove(this.textView);
                this.contentContainer.removeView(this.textView);
                FileUtil.deleteFile(((StrokeTextView) this.textView.getContentView()).getTextElement().imagePath);
                this.template.textElements.remove(((StrokeTextView) this.textView.getContentView()).getTextElement());
                this.layerElements.remove(((StrokeTextView) this.textView.getContentView()).getTextElement());
                this.textView = null;
                this.layerAdapter.setSelectedElement((BaseElement) null);
                return;
            }
            OperatePositionBean current = new OperatePositionBean(this.textView);
            // Differences of 1 px or 1 degree or less are treated as unchanged, so float noise
            // does not cause a needless restyle.
            boolean moved = position != null && (Math.abs(current.x - position.x) > 1.0F || Math.abs(current.y - position.y) > 1.0F
                    || Math.abs(current.rotation - position.rotation) > 1.0F || Math.abs(current.width - position.width) > 1.0F);
            if (moved || forceRefresh) {
                this.textView.getContentView().setAlpha(element.alpha);
                onSizePreview(element.roration);
                ((StrokeTextView) this.textView.getContentView()).applyElementStyle(element);
                this.textView.getContentView().invalidate();
                int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
                if (curve != 0) {
                    refreshCurrentTextLocation(curve);
                    ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
                } else {
                    relayoutPlainText(this.textView);
                }
            }
            TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
            FileUtil.deletePath(textElement.imagePath);
            textElement.imagePath = FileUtil.createImagePath(this.template.templatePath, null);
            StrokeTextView contentView = (StrokeTextView) this.textView.getContentView();
            // The saved position is restored after any relayout, so restyling cannot move or
            // resize the box away from where it was when editing ended.
            if (position != null) {
                this.textView.resetSizeAndLocation(position.width, position.height);
                this.textView.setX(position.x);
                this.textView.setY(position.y);
                this.textView.setRotation(position.rotation);
            }
            // A longer 500 ms delay than the 200 ms used elsewhere gives the restored size and
            // position time to lay out before the image is saved.
            this.canvasContainer.postDelayed(() -> refreshTextLayer(contentView, textElement), 500L);
        }
    }

    /**
     * Saves the rendered text image and then clears the layer selection, because editing has
     * ended.
     */
    private void refreshTextLayer(StrokeTextView view, TextElement element) {
        if (view == null) {
            return;
        }
        saveTextImage(element, view);
        if (this.layerAdapter != null) {
            this.layerAdapter.setSelectedElement((BaseElement) null);
        }
    }
}
