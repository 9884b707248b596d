package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.utils.EncryptShaderUtil;
import com.velnoza.logomaker.bean.TouchPoint;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.FontManager;
import com.velnoza.logomaker.util.TextLayoutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The text element on the canvas. It draws its TextElement itself, in this order: the shadow, the
 * outline, the fill (a colour or a texture), then the eraser mask. Straight text is centred in the
 * view with its lines aligned left, centre or right; curved text (curve -100..100) runs on arcs
 * around one centre, a curve of 100 closing the innermost line into a full circle. Text that does
 * not fit the view is scaled down to fit.
 * <p>
 * The element is the model: every setter writes its value into the element, so the element can
 * be saved as it is. {@link #getTextSize()} answers in sp (the element's fontSize), which is what
 * the editor measures with {@code spToPx(getTextSize())}; {@code getPaint().getTextSize()} is in
 * px.
 * <p>
 * Eraser strokes are kept in view pixels, as StickerImageView keeps them in bitmap pixels: each
 * stroke either erases (edit type 0) or restores (edit type 1), and its first point decides.
 */
public class StrokeTextView extends AppCompatTextView {
    /**
     * The letter spacing of the element is in steps of 1/13 em, as the editor measures it.
     */
    private static final float LETTER_SPACING_UNIT = 13.0f;

    /**
     * The last solid colours applied, the starting colours of the colour pickers.
     */
    public int lastTextColor = Color.BLACK;
    public int lastStrokeColor = Color.GRAY;
    public int lastShadowColor = Color.GRAY;

    /**
     * Eraser strokes in view pixels; the first point of each stroke gives its type and width.
     */
    public List<List<TouchPoint>> strokes = new ArrayList<>(100);

    private TextElement textElement;
    private Bitmap materialBitmap;
    private Bitmap eraserBitmap;

    private boolean eraseMode;
    private int editType;
    private float brushRadius;
    private PointF anchorPoint;
    private List<TouchPoint> currentLine;
    private List<Path> paths = new ArrayList<>();

    private float multiDefaultFontSize;
    private float multiDefaultWidth;

    private final TextPaint drawPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final Xfermode keepXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private final Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final Xfermode srcAtopXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * Tint shown over the erased parts of the text while erasing.
     */
    private final int overlayColor = Color.parseColor("#88423c8b");
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Bitmap tintBitmap;
    private Canvas tintCanvas;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The editor measures text boxes with StaticLayouts built without font padding.
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);

        brushRadius = dpToPx(10) + 20;

        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setDither(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(clearXfermode);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    // ---------------------------------------------------------------- element

    public TextElement getTextElement() {
        return textElement;
    }

    /**
     * Shows the element: its text and every style it holds, and the eraser mask saved at its
     * eraserPath.
     */
    public void setElement(TextElement element) {
        this.textElement = element;
        if (element == null) {
            return;
        }
        applyStyle();
        Bitmap mask = null;
        if (!TextUtils.isEmpty(element.eraserPath)) {
            mask = BitmapUtils.decodeSampledFile(element.eraserPath);
        }
        setEraserBitmap(mask);
    }

    /**
     * Takes the values of the given element (when it is another object, they are copied into
     * this view's element, which keeps its place, index and level) and shows them.
     */
    public void applyElementStyle(TextElement element) {
        if (element == null) {
            return;
        }
        if (textElement == null) {
            textElement = element;
        } else if (element != textElement) {
            element.copy(textElement);
        }
        applyStyle();
    }

    /**
     * Restores the fill of the given element: its colour or its texture.
     */
    public void setElementMaterial(TextElement element) {
        if (element == null || textElement == null) {
            return;
        }
        textElement.materialGroup = element.materialGroup;
        if (element.textType == TextElement.TEXT_COLOR) {
            textElement.textType = TextElement.TEXT_COLOR;
            textElement.fontFx = null;
            setTextColor(element.textColor);
        } else {
            setMaterialBitmap(element.fontFx);
        }
    }

    /**
     * Writes the text shown into the element.
     */
    public void syncTextToElement() {
        if (textElement != null) {
            textElement.text = getText() == null ? "" : getText().toString();
        }
    }

    /**
     * Fits the text to the size of the view: the largest font size at which every line fits the
     * width and all lines fit the height becomes the element's fontSize. Curved text keeps its size
     * and is only drawn again.
     */
    public void adjustTextSize() {
        if (textElement == null) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        int width = getWidth();
        int height = getHeight();
        if (textElement.curve == 0 && !TextUtils.isEmpty(text) && width > 0 && height > 0) {
            TextPaint paint = new TextPaint(getPaint());
            float low = 1f;
            float high = Math.max(width, height) * 2f;
            for (int i = 0; i < 24; i++) {
                float mid = (low + high) / 2f;
                paint.setTextSize(mid);
                StaticLayout layout = TextLayoutUtil.createLayout(paint, text, 0, getLineSpacingMultiplier(), getLineSpacingExtra());
                if (TextLayoutUtil.getMaxLineWidth(layout) <= width && layout.getHeight() <= height) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            textElement.fontSize = low / getResources().getDisplayMetrics().scaledDensity;
        }
        syncTextSize();
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Called by TextView's constructor too, before this view has an element.
        if (textElement != null) {
            textElement.text = text == null ? "" : text.toString();
            invalidate();
        }
    }

    /**
     * The paint, its size in px kept equal to the element's fontSize (which the editor changes
     * directly while scaling).
     */
    @Override
    public TextPaint getPaint() {
        syncTextSize();
        return super.getPaint();
    }

    /**
     * The element's font size in sp, not px as in TextView.
     */
    @Override
    public float getTextSize() {
        if (textElement != null) {
            return textElement.fontSize;
        }
        return super.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    // ---------------------------------------------------------------- style

    /**
     * Loads the font through FontManager (shipped fonts from assets, others from the download
     * folder); a font that can't be loaded shows in the default typeface.
     */
    public void setTypeface(String fontName) {
        if (textElement != null) {
            textElement.fontName = fontName;
        }
        Typeface typeface = FontManager.getInstance().getTypeface(fontName);
        super.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        lastTextColor = color;
        if (textElement != null) {
            textElement.textColor = color;
            invalidate();
        }
    }

    /**
     * Fills the text with the named texture (material), from the assets or the download folder.
     * The element keeps the name in fontFx and becomes a material text.
     */
    public void setMaterialBitmap(String materialName) {
        if (textElement != null) {
            textElement.textType = TextElement.TEXT_MATERAIL;
            textElement.fontFx = materialName;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(materialName)) {
            bitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + materialName);
            if (bitmap == null) {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(materialName).getPath());
            }
        }
        if (materialBitmap != null && materialBitmap != bitmap && !materialBitmap.isRecycled()) {
            materialBitmap.recycle();
        }
        materialBitmap = bitmap;
        invalidate();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setAlignment(float alignment) {
        String name;
        int gravity;
        if (alignment == 0f) {
            name = "left";
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (alignment == 2f) {
            name = "right";
            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            name = "center";
            gravity = Gravity.CENTER;
        }
        if (textElement != null) {
            textElement.textAlignment = name;
        }
        setGravity(gravity);
        invalidate();
    }

    /**
     * Changes the case of the text: 1 upper case ("ABC"), 2 lower case ("abc"), 3 the first letter
     * of each word upper case ("Abc").
     */
    public void setCapital(int type) {
        String text = getText() == null ? "" : getText().toString();
        String result;
        if (type == 1) {
            result = text.toUpperCase(Locale.getDefault());
        } else if (type == 2) {
            result = text.toLowerCase(Locale.getDefault());
        } else if (type == 3) {
            StringBuilder builder = new StringBuilder(text.length());
            boolean wordStart = true;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    wordStart = true;
                    builder.append(c);
                } else if (wordStart) {
                    builder.append(Character.toUpperCase(c));
                    wordStart = false;
                } else {
                    builder.append(Character.toLowerCase(c));
                }
            }
            result = builder.toString();
        } else {
            return;
        }
        setText(result);
    }

    /**
     * Letter spacing in the element's units (1/13 em each).
     */
    public void setMyLetterSpacing(float spacing) {
        if (textElement != null) {
            textElement.wordSpacing = spacing;
        }
        setLetterSpacing(spacing / LETTER_SPACING_UNIT);
        invalidate();
    }

    /**
     * Extra space between lines, in px.
     */
    public void setLineSpace(float spacing) {
        if (textElement != null) {
            textElement.lineSpacing = spacing;
        }
        setLineSpacing(spacing, 1.0f);
        invalidate();
    }

    /**
     * Width of the outline in px; 0 draws none.
     */
    public void setStrokeWidth(float width) {
        if (textElement != null) {
            textElement.outlineSize = width;
        }
        invalidate();
    }

    public void setStrokeColor(int color) {
        lastStrokeColor = color;
        if (textElement != null) {
            textElement.outlineColor = color;
        }
        invalidate();
    }

    /**
     * Shadow distance in px: the shadow is offset by it to the lower right and softened by it.
     */
    public void setShadowRadius(float radius) {
        if (textElement != null) {
            textElement.shadowSize = radius;
        }
        invalidate();
    }

    public void setShadowColor(int color) {
        lastShadowColor = color;
        if (textElement != null) {
            textElement.shadowColor = color;
        }
        invalidate();
    }

    // ---------------------------------------------------------------- curve

    /**
     * -100..100: 0 is straight text, a positive curve bends the lines up into an arch, a negative
     * one down into a bowl.
     */
    public void setCurve(int curve) {
        if (textElement != null) {
            textElement.curve = curve;
        }
        syncTextSize();
        invalidate();
    }

    /**
     * Draws the curved text again at the element's current font size (after a scale).
     */
    public void updateCurvedText() {
        syncTextSize();
        invalidate();
    }

    /**
     * Sets the font size for a new width, in proportion to the size and width kept by
     * prepareMultiSelect.
     */
    public void scaleFontToWidth(float width) {
        if (textElement == null || multiDefaultWidth <= 0) {
            return;
        }
        textElement.fontSize = multiDefaultFontSize * width / multiDefaultWidth;
        syncTextSize();
        invalidate();
    }

    // ---------------------------------------------------------------- multi-select

    /**
     * Keeps the current font size and width as the base of scaleFontToWidth while the text is part
     * of a group.
     */
    public void prepareMultiSelect() {
        if (textElement != null) {
            multiDefaultFontSize = textElement.fontSize;
        }
        multiDefaultWidth = getWidth();
    }

    public float getMultiDefaultFontSize() {
        return multiDefaultFontSize;
    }

    public void setMultiDefaultFontSize(float multiDefaultFontSize) {
        this.multiDefaultFontSize = multiDefaultFontSize;
    }

    public float getMultiDefaultWidth() {
        return multiDefaultWidth;
    }

    public void setMultiDefaultWidth(float multiDefaultWidth) {
        this.multiDefaultWidth = multiDefaultWidth;
    }

    // ---------------------------------------------------------------- eraser

    /**
     * On while the eraser works on this text: in restore mode (edit type 1) the whole text is then
     * shown with the erased parts tinted, as StickerImageView shows a sticker; otherwise the erased
     * parts are left out. May be called from a worker thread.
     */
    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
        postInvalidate();
    }

    /**
     * Type of the next strokes: 0 erases, 1 restores.
     */
    public void setEditType(int editType) {
        this.editType = editType;
        postInvalidate();
    }

    /**
     * Brush size in screen pixels; it is divided by the view's scale, never below 1.
     */
    public void setRadius(float radius) {
        brushRadius = radius / getScaleX();
        if (brushRadius <= 1) {
            brushRadius = 1;
        }
    }

    /**
     * Where a stroke starts, in view pixels; the first moved point opens the stroke there.
     */
    public void setStartPoint(PointF start) {
        anchorPoint = new PointF(start.x, start.y);
    }

    /**
     * Adds a point, in view pixels, to the stroke being drawn.
     */
    public synchronized void addTouchPoint(PointF point) {
        if (anchorPoint != null) {
            currentLine = new ArrayList<>(100);
            currentLine.add(new TouchPoint(anchorPoint, brushRadius, editType));
            strokes.add(currentLine);
            anchorPoint = null;
        }
        if (currentLine == null) {
            currentLine = new ArrayList<>(100);
            strokes.add(currentLine);
        }
        currentLine.add(new TouchPoint(new PointF(point.x, point.y), brushRadius, editType));
        rebuildPaths();
        invalidate();
    }

    public void clearStartPoint() {
        anchorPoint = null;
    }

    public synchronized void setStrokes(List<List<TouchPoint>> strokeList) {
        if (strokeList != strokes) {
            strokes.clear();
            if (strokeList != null) {
                strokes.addAll(strokeList);
            }
        }
        rebuildPaths();
        postInvalidate();
    }

    /**
     * May be called from a worker thread.
     */
    public synchronized void clearStrokes() {
        strokes.clear();
        currentLine = null;
        rebuildPaths();
        postInvalidate();
    }

    /**
     * The saved mask: opaque where the text shows. The previous one is recycled. May be called from
     * a worker thread.
     */
    public synchronized void setEraserBitmap(Bitmap bitmap) {
        if (eraserBitmap != null && eraserBitmap != bitmap && !eraserBitmap.isRecycled()) {
            eraserBitmap.recycle();
        }
        eraserBitmap = bitmap;
        postInvalidate();
    }

    public Bitmap getEraserBitmap() {
        return eraserBitmap;
    }

    public List<Path> getPathList() {
        return paths;
    }

    public Paint getMaskPaint() {
        return maskPaint;
    }

    private synchronized void rebuildPaths() {
        List<Path> newPaths = new ArrayList<>(strokes.size());
        for (List<TouchPoint> pointList : strokes) {
            Path path = new Path();
            if (pointList != null && pointList.size() > 0) {
                // A single point draws nothing: a second point 1px away turns a tap into a dot.
                if (pointList.size() == 1) {
                    TouchPoint first = pointList.get(0);
                    pointList.add(new TouchPoint(new PointF(first.p.x + 1, first.p.y + 1), first.radius, first.editType));
                }
                path.moveTo(pointList.get(0).p.x, pointList.get(0).p.y);
                for (int i = 1; i < pointList.size(); i++) {
                    path.lineTo(pointList.get(i).p.x, pointList.get(i).p.y);
                }
            }
            newPaths.add(path);
        }
        paths = newPaths;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        if (textElement == null) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        String text = getText() == null ? "" : getText().toString();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }
        syncTextSize();
        drawPaint.set(getPaint());
        drawPaint.setShader(null);
        drawPaint.clearShadowLayer();

        TextDrawer drawer = textElement.curve != 0 ? new CurveDrawer(text) : new StraightDrawer(text);
        drawer.fit(width, height, decorationMargin());

        int layer = canvas.saveLayer(0, 0, width, height, null);

        // shadow
        if (textElement.hasShadow && textElement.shadowSize > 0) {
            float distance = textElement.shadowSize;
            int alpha = (int) (Color.alpha(textElement.shadowColor) * Math.max(0f, Math.min(1f, textElement.shadowOpacity)));
            int shadowColor = (textElement.shadowColor & 0x00ffffff) | (alpha << 24);
            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setColor(shadowColor);
            drawPaint.setShadowLayer(distance, 0, 0, shadowColor);
            canvas.save();
            canvas.translate(distance, distance);
            drawer.draw(canvas, drawPaint);
            canvas.restore();
            drawPaint.clearShadowLayer();
        }

        // outline
        if (textElement.hasOutline && textElement.outlineSize > 0) {
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeJoin(Paint.Join.ROUND);
            drawPaint.setStrokeCap(Paint.Cap.ROUND);
            drawPaint.setStrokeWidth(textElement.outlineSize);
            drawPaint.setColor(textElement.outlineColor);
            drawer.draw(canvas, drawPaint);
        }

        // fill
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeWidth(0);
        if (textElement.textType == TextElement.TEXT_MATERAIL && materialBitmap != null && !materialBitmap.isRecycled()) {
            int fillLayer = canvas.saveLayer(0, 0, width, height, null);
            drawPaint.setColor(Color.BLACK);
            drawer.draw(canvas, drawPaint);
            bitmapPaint.setXfermode(srcInXfermode);
            matrix.setScale(width / (float) materialBitmap.getWidth(), height / (float) materialBitmap.getHeight());
            canvas.drawBitmap(materialBitmap, matrix, bitmapPaint);
            bitmapPaint.setXfermode(null);
            canvas.restoreToCount(fillLayer);
        } else {
            drawPaint.setColor(textElement.textColor);
            drawer.draw(canvas, drawPaint);
        }

        // eraser mask
        if ((eraserBitmap != null && !eraserBitmap.isRecycled()) || !strokes.isEmpty()) {
            drawMask(width, height);
            if (eraseMode && editType == 1) {
                if (tintBitmap == null || tintBitmap.getWidth() != width || tintBitmap.getHeight() != height) {
                    tintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    tintCanvas = new Canvas(tintBitmap);
                }
                tintBitmap.eraseColor(overlayColor);
                bitmapPaint.setXfermode(clearXfermode);
                tintCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
                // SRC_ATOP tints only the text under the erased parts.
                bitmapPaint.setXfermode(srcAtopXfermode);
                canvas.drawBitmap(tintBitmap, 0, 0, bitmapPaint);
            } else {
                bitmapPaint.setXfermode(keepXfermode);
                canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            }
            bitmapPaint.setXfermode(null);
        }

        canvas.restoreToCount(layer);
    }

    /**
     * The mask at view size: white where the text shows. The saved mask is scaled to the view,
     * then each stroke paints white back (restore) or cuts out (erase).
     */
    private synchronized void drawMask(int width, int height) {
        if (maskBitmap == null || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
        maskBitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(maskPaint);
        if (eraserBitmap != null && !eraserBitmap.isRecycled()) {
            paint.setXfermode(keepXfermode);
            matrix.setScale(width / (float) eraserBitmap.getWidth(), height / (float) eraserBitmap.getHeight());
            maskCanvas.drawBitmap(eraserBitmap, matrix, paint);
        }
        List<Path> pathList = paths;
        for (int i = 0; i < strokes.size() && i < pathList.size(); i++) {
            List<TouchPoint> pointList = strokes.get(i);
            if (pointList == null || pointList.size() == 0) {
                continue;
            }
            if (pointList.get(0).editType == 1) {
                paint.setXfermode(null);
                paint.setColor(Color.WHITE);
            } else if (pointList.get(0).editType == 0) {
                paint.setXfermode(clearXfermode);
            }
            paint.setStrokeWidth(pointList.get(0).radius);
            maskCanvas.drawPath(pathList.get(i), paint);
        }
    }

    /**
     * Room the outline and the shadow need around the glyphs.
     */
    private float decorationMargin() {
        float margin = 0;
        if (textElement.hasOutline && textElement.outlineSize > 0) {
            margin += textElement.outlineSize / 2f;
        }
        if (textElement.hasShadow && textElement.shadowSize > 0) {
            margin += textElement.shadowSize * 2f;
        }
        return margin;
    }

    /**
     * Keeps the paint's size in px equal to the element's fontSize in sp.
     */
    private void syncTextSize() {
        if (textElement == null || textElement.fontSize <= 0) {
            return;
        }
        float px = textElement.fontSize * getResources().getDisplayMetrics().scaledDensity;
        if (super.getPaint().getTextSize() != px) {
            super.getPaint().setTextSize(px);
        }
    }

    /**
     * Shows every value of the element.
     */
    private void applyStyle() {
        super.setText(textElement.text == null ? "" : textElement.text, BufferType.NORMAL);
        Typeface typeface = FontManager.getInstance().getTypeface(textElement.fontName);
        super.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        setLetterSpacing(textElement.wordSpacing / LETTER_SPACING_UNIT);
        setLineSpacing(textElement.lineSpacing, 1.0f);
        if ("left".equalsIgnoreCase(textElement.textAlignment)) {
            setAlignment(0f);
        } else if ("right".equalsIgnoreCase(textElement.textAlignment)) {
            setAlignment(2f);
        } else {
            setAlignment(1f);
        }
        lastStrokeColor = textElement.outlineColor;
        lastShadowColor = textElement.shadowColor;
        if (textElement.textType == TextElement.TEXT_MATERAIL && !TextUtils.isEmpty(textElement.fontFx)) {
            setMaterialBitmap(textElement.fontFx);
        } else {
            setTextColor(textElement.textColor);
        }
        syncTextSize();
        invalidate();
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private Layout.Alignment layoutAlignment() {
        if ("left".equalsIgnoreCase(textElement.textAlignment)) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else if ("right".equalsIgnoreCase(textElement.textAlignment)) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_CENTER;
    }

    /**
     * Lays the text out once and draws it with the paint of each pass, centred in the view and
     * scaled down when it does not fit.
     */
    private abstract class TextDrawer {
        float offsetX, offsetY, scale = 1f;

        abstract RectF bounds();

        abstract void drawText(Canvas canvas, TextPaint paint);

        void fit(int width, int height, float margin) {
            RectF bounds = bounds();
            bounds.inset(-margin, -margin);
            if (bounds.width() > 0 && bounds.height() > 0) {
                scale = Math.min(1f, Math.min(width / bounds.width(), height / bounds.height()));
            }
            offsetX = width / 2f - bounds.centerX() * scale;
            offsetY = height / 2f - bounds.centerY() * scale;
        }

        void draw(Canvas canvas, TextPaint paint) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            drawText(canvas, paint);
            canvas.restore();
        }
    }

    private class StraightDrawer extends TextDrawer {
        private final StaticLayout layout;

        StraightDrawer(String text) {
            StaticLayout probe = TextLayoutUtil.createLayout(drawPaint, text, 0, getLineSpacingMultiplier(), getLineSpacingExtra());
            int blockWidth = Math.max(1, (int) Math.ceil(TextLayoutUtil.getMaxLineWidth(probe)));
            // Lines are aligned within the block of the widest line.
            layout = new StaticLayout(text, drawPaint, blockWidth, layoutAlignment(), getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        }

        @Override
        RectF bounds() {
            return new RectF(0, 0, layout.getWidth(), layout.getHeight());
        }

        @Override
        void drawText(Canvas canvas, TextPaint paint) {
            // The layout draws with drawPaint, the paint each pass has set up.
            layout.draw(canvas);
        }
    }

    /**
     * Each line runs on its own circle around one centre, its middle at the top (arch) or at the
     * bottom (bowl). The innermost line (the last of an arch, the first of a bowl) sweeps
     * 360 * |curve| / 100 degrees; the next lines sit one line height further out.
     */
    private class CurveDrawer extends TextDrawer {
        private final List<String> glyphs = new ArrayList<>();
        private final List<float[]> places = new ArrayList<>(); // x, y, degrees, advance
        private final RectF bounds = new RectF();

        CurveDrawer(String text) {
            int curve = textElement.curve;
            String[] lines = text.split("\n");
            int count = lines.length;
            Paint.FontMetrics metrics = drawPaint.getFontMetrics();
            float lineStep = (metrics.bottom - metrics.top) + textElement.lineSpacing;

            float[][] advances = new float[count][];
            String[][] chars = new String[count][];
            float[] widths = new float[count];
            for (int i = 0; i < count; i++) {
                String line = lines[i];
                int n = line.codePointCount(0, line.length());
                chars[i] = new String[n];
                advances[i] = new float[n];
                int index = 0;
                for (int k = 0; k < line.length(); ) {
                    int end = line.offsetByCodePoints(k, 1);
                    chars[i][index] = line.substring(k, end);
                    advances[i][index] = drawPaint.measureText(chars[i][index]);
                    widths[i] += advances[i][index];
                    index++;
                    k = end;
                }
            }
            int inner = curve > 0 ? count - 1 : 0;
            float innerWidth = Math.max(widths[inner], 1f);
            float fraction = Math.abs(curve) / 100f;
            float radius = (float) (innerWidth / (2 * Math.PI * fraction));

            boolean first = true;
            float[] corners = new float[8];
            Matrix glyphMatrix = new Matrix();
            for (int i = 0; i < count; i++) {
                int ring = curve > 0 ? count - 1 - i : i;
                float r = radius + ring * lineStep;
                float travelled = 0;
                for (int k = 0; k < chars[i].length; k++) {
                    float advance = advances[i][k];
                    double middle = (travelled + advance / 2f - widths[i] / 2f) / r;
                    double angle;
                    float degrees;
                    if (curve > 0) {
                        // clockwise over the top, glyphs pointing away from the centre
                        angle = -Math.PI / 2 + middle;
                        degrees = (float) Math.toDegrees(angle + Math.PI / 2);
                    } else {
                        // anticlockwise under the bottom, glyphs pointing to the centre
                        angle = Math.PI / 2 - middle;
                        degrees = (float) Math.toDegrees(angle - Math.PI / 2);
                    }
                    float x = (float) (r * Math.cos(angle));
                    float y = (float) (r * Math.sin(angle));
                    glyphs.add(chars[i][k]);
                    places.add(new float[]{x, y, degrees, advance});
                    travelled += advance;

                    glyphMatrix.reset();
                    glyphMatrix.postRotate(degrees);
                    glyphMatrix.postTranslate(x, y);
                    corners[0] = -advance / 2f;
                    corners[1] = metrics.top;
                    corners[2] = advance / 2f;
                    corners[3] = metrics.top;
                    corners[4] = advance / 2f;
                    corners[5] = metrics.bottom;
                    corners[6] = -advance / 2f;
                    corners[7] = metrics.bottom;
                    glyphMatrix.mapPoints(corners);
                    for (int c = 0; c < 8; c += 2) {
                        if (first) {
                            bounds.set(corners[c], corners[c + 1], corners[c], corners[c + 1]);
                            first = false;
                        } else {
                            bounds.union(corners[c], corners[c + 1]);
                        }
                    }
                }
            }
        }

        @Override
        RectF bounds() {
            return new RectF(bounds);
        }

        @Override
        void drawText(Canvas canvas, TextPaint paint) {
            for (int i = 0; i < glyphs.size(); i++) {
                float[] place = places.get(i);
                canvas.save();
                canvas.translate(place[0], place[1]);
                canvas.rotate(place[2]);
                canvas.drawText(glyphs.get(i), -place[3] / 2f, 0, paint);
                canvas.restore();
            }
        }
    }
}
