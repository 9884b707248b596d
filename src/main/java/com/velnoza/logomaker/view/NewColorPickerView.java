package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.DisplayUtil;

/**
 * HSV color picker with a hue bar across the top, marked by a bitmap thumb, and a saturation and
 * value panel below it, marked by a white circle. The current color lives in the hue, saturation
 * and value fields. Touch input, trackball input, setColor and setHSV update these fields and
 * invalidate, and they notify the ColorChangedListener where asked. onSizeChanged lays out hueRect
 * and svRect from the view size, and drawing and hit-testing both read those rectangles. The
 * measured height is always half the measured width.
 */
public class NewColorPickerView extends View {

    /**
     * Sizes here are in dp and become pixels once init multiplies them by the density.
     */
    private float hueBarHeight = 10;

    private float verticalGap = 20;
    private float pickerSize = 150;

    /**
     * Computed from the dp values (150 + 10 + 20 = 180) and then scaled in init like the others.
     * onMeasure uses it as the width when the width spec is unspecified.
     */
    private float totalHeight = pickerSize+hueBarHeight+verticalGap;
    private RectF bounds;



    private float indicatorRadius = 10;
    private float strokeSpacing = 4;
    private float strokeWidthDp = 2;
    private float density = 1;
    private float drawingOffset;


    private Paint saturationPaint;
    private Paint indicatorPaint;
    private Paint hueBarPaint;
    private Paint thumbPaint;
    private Paint spareBorderPaint;

    /**
     * 色调
     */
    private float hue = 360;

    /**
     * 饱和
     */
    private float saturation = 0;

    /**
     * 亮度
     */

    private float value = 0;

    /**
     * Panel area where x maps saturation from 0 at the left to 1 at the right, and y maps value
     * from 1 at the top to 0 at the bottom.
     */
    private RectF svRect;
    /**
     * Hue bar touch area, taller than the drawn bar by half the thumb bitmap width.
     */
    private RectF hueRect;

    private ColorChangedListener colorChangedListener;
    /**
     * Built once, on the first draw, with the hue bar's coordinates at that time.
     */
    private Shader hueShader;

    /**
     * Vertical white-to-black gradient, cached after the first panel draw because it does not
     * depend on hue.
     */
    private Shader whiteToColorShader;

    private Bitmap thumbBitmap;
    private int borderColor=0xFF6E6E6E;

    public NewColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Decoded before init and before any layout, because layoutHueRect reads the bitmap's
        // width.
        thumbBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.colour_disk_selected1);
        init();
    }

    private TouchCallback touchCallback;

    public void setTouchCallback(TouchCallback callback) {
        this.touchCallback = callback;
    }

    public NewColorPickerView(Context context) {
        this(context, null);
    }

    public NewColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        // Scales every dp field to pixels exactly once; running this again would scale them a
        // second time.
        density = getContext().getResources().getDisplayMetrics().density;
        indicatorRadius *= density;
        strokeSpacing *= density;
        strokeWidthDp *= density;
        hueBarHeight *= density;
        verticalGap *= density;
        pickerSize *= density;
        totalHeight *= density;


        // Must follow the scaling above. With density 2, the radius is 20 and the stroke 4, giving
        // 20 * 1.5 = 30.
        drawingOffset = computeDrawingOffset();

        // Init paint tools
        initPaints();

        setFocusable(true);
        setFocusableInTouchMode(true);  // Needs to be true in order to receive key events

    }

    private float computeDrawingOffset() {
        // The third term is always zero, so the result is the larger of the radius and the stroke
        // width, times 1.5.
        float offset = Math.max(Math.max(indicatorRadius, strokeWidthDp), density * 0);
        return offset * 1.5f;
    }

    private void initPaints() {
        saturationPaint = new Paint();
        indicatorPaint = new Paint();
         hueBarPaint=new Paint();
        thumbPaint=new Paint();
         spareBorderPaint=new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2 * density);
        indicatorPaint.setAntiAlias(true);

        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2 * density);
        thumbPaint.setAntiAlias(true);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        int width = widthSize;
        int height = heightSize;
        // Only the UNSPECIFIED mode falls back to the built-in size; EXACTLY and AT_MOST both take
        // the given size.
        if (isUnspecifiedMode(widthMode)) {
            width = (int)totalHeight;
        }

        if (isUnspecifiedMode(heightMode)) {
            height = (int) pickerSize;
        }
        // Replaces whatever height was chosen above, so the view is twice as wide as tall; for
        // example, a width of 1080 gives a height of 540.
        height=width/2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skips drawing while the view has zero width or height.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        // Draw pickers
        drawHueBar(canvas);
        drawSaturationPicker(canvas);
    }

    /**
     * 填充色
     * @param canvas
     */
    private void drawSaturationPicker(Canvas canvas) {
        // A new shader is built on every draw because its horizontal gradient depends on the
        // current hue.
        ComposeShader composeShader=createSaturationShader();

            saturationPaint.setShader(composeShader);

        canvas.drawRect(svRect, saturationPaint);

        Point indicatorPoint=saturationToPoint(this.saturation,this.value);
        indicatorPaint.setColor(Color.WHITE);
        canvas.drawCircle(indicatorPoint.x,indicatorPoint.y,indicatorRadius,indicatorPaint);

    }

    private ComposeShader createSaturationShader() {
        if (whiteToColorShader == null) {
            whiteToColorShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        @ColorInt final int rgb = Color.HSVToColor(new float[]{hue, 1, 1});
        final Shader hsvShader = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top, Color.WHITE, rgb, Shader.TileMode.CLAMP);
        // Multiplying a white-to-hue horizontal gradient by the white-to-black vertical one gives
        // white at the top left, the pure hue at the top right and black along the bottom. For
        // example, hue 120 puts pure green at the top right.
        return new ComposeShader(whiteToColorShader, hsvShader, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * 画色相条
     * @param canvas
     */
    private void drawHueBar(Canvas canvas) {
        // Only the top hueBarHeight pixels of hueRect are painted; the rest of hueRect is extra
        // touch area.
        RectF rect=new RectF(hueRect.left,hueRect.top,hueRect.right,hueRect.top+hueBarHeight);
        if (hueShader == null) {
            // Holds 361 stops, one for each whole degree from 0 to 360, spread evenly across the
            // bar because no positions are given. Both ends are red.
            int[] hueColors = new int[361];
            for (int i = hueColors.length - 1; i >= 0; i--) {
                hueColors[i] = Color.HSVToColor(new float[]{i, 1f, 1f});
            }
            hueShader = new LinearGradient(rect.left, rect.top, rect.right, rect.top, hueColors, null, Shader.TileMode.CLAMP);

            hueBarPaint.setShader(hueShader);
        }
        // The corner radius of 10 is in raw pixels and is not scaled by density.
        canvas.drawRoundRect(rect,10,10,hueBarPaint);


            float icon_width = DisplayUtil.dipToPx(10);
            Point center=hueToPoint(this.hue);
            RectF rectF =new RectF();
            // The thumb is centered on the hue's x and spans dipToPx(10) on each side. It starts
            // dipToPx(5) above the bar's center line and is dipToPx(20) tall.
            rectF.left=center.x-icon_width;
            rectF.right=center.x+icon_width;
            rectF.top=rect.centerY()-DisplayUtil.dipToPx(5);
            rectF.bottom=rectF.top+DisplayUtil.dipToPx(20);
            canvas.drawBitmap(thumbBitmap, null, rectF, thumbPaint);

    }

    /**
     * 填充块根据饱和度和亮度获取坐标
     * @param saturation 饱和度
     * @param value 亮度
     * @return
     */
    private Point saturationToPoint(float saturation,float value){
        final float height = svRect.height();
        final float width = svRect.width();
        Point point=new Point();

        // Example: with svRect left 40, top 60, width 1000 and height 400, saturation 0.5 and
        // value 0.25 give x = 540 and y = 0.75 * 400 + 60 = 360.
        point.x=(int)(saturation*width+svRect.left);
        point.y=(int)((1f-value)*height+svRect.top);

        return point;
    }

    /**
     * 填充块根据坐标获取饱和度、亮度信息
     * @param x 横坐标
     * @param y 纵坐标
     * @return
     */
    private float[] pointToSaturation(float x,float y){

        final RectF r = svRect;



        float ret[] = new float[2];

        // Inverse of saturationToPoint. With the same rect, a touch at (540, 360) gives offsets
        // 500 and 300, so saturation is 0.5 and value is 1 - 0.75 = 0.25.
        final float width = r.width();
        final float height = r.height();

        // Points outside the panel are first clamped to its edges, so both results stay within
        // 0..1.
        if (x < r.left) {
            x = 0.f;
        } else if (x > r.right) {
            x = width;
        } else {
            x = x - r.left;
        }

        if (y < r.top) {
            y = 0.f;
        } else if (y > r.bottom) {
            y = height;
        } else {
            y = y - r.top;
        }
        // 饱和度
        ret[0] = 1.f / width * x;
        // 亮度
        ret[1]= 1.f - (1.f / height * y);

        return ret;
    }

    /**
     * 填充色相条获取色相坐标
     * @param hue 色相
     * @return
     */
    private Point hueToPoint(float hue){
        final RectF rect=this.hueRect;
        final float width = rect.width();

        Point point=new Point();

        // Hue 0 maps to the left edge and 360 to the right edge; with left 40 and width 1000, hue
        // 90 lands at x 290.
        point.x=(int)((hue*width/360f)+rect.left);
        // y is the top of hueRect, and drawHueBar uses only x.
        point.y=(int)rect.top;
        return point;
    }

    /**
     * 色相条根据坐标获取色相
     * @param x 色相坐标
     * @return
     */
    private float xToHue(float x) {

        final RectF r = hueRect;

        final float width = r.width();

        // Clamped the same way as pointToSaturation, so the result stays within 0..360; with width
        // 1000, an offset of 250 gives 90.
        if (x < r .left) {
            x = 0.f;
        } else if (x > r.right) {
            x = width;
        } else {
            x = x - r.left;
        }
        float hue = x * 360f / width;
        return hue;
    }


    /**
     * 0 means the saturation and value panel and 1 means the hue bar. handleTouch sets it from
     * where a touch started, and trackball moves reuse it.
     */
    private int dragMode = 0;
    /**
     * Touch-down position. It is null outside a gesture, which makes handleTouch do nothing.
     */
    private Point touchPoint = null;

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        boolean update = false;

        // Trackball events report relative motion in getX and getY, so these values are deltas,
        // not positions.
        float dx = event.getX();
        float dy = event.getY();
        int patch = 50;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                switch (dragMode) {
                    case 0: {
                        // Each unit of trackball motion moves saturation or value by 1/50, clamped
                        // to 0..1; for example, dx 5 adds 0.1 to saturation. Moving down lowers
                        // value.
                        float sat = saturation + dx / patch;
                        float val = value - dy / patch;
                        if (sat < 0f) {
                            sat = 0f;
                        } else if (sat > 1f) {
                            sat = 1f;
                        }

                        if (val < 0f) {
                            val = 0f;
                        } else if (val > 1f) {
                            val = 1f;
                        }

                        saturation = sat;
                        value = val;

                        update = true;

                        break;
                    }
                    case 1: {
                        // Only use dx for the hue
                        float scale = 10;
                        // Hue moves 10 degrees per unit, against the direction of dx, clamped to
                        // 0..360.
                        float newHue = hue - dx * scale ;
                        if (newHue < 0.f) {
                            newHue = 0.f;
                        } else if (newHue > 360.f) {
                            newHue = 360.f;
                        }
                        hue = newHue;

                        update = true;
                        break;
                    }
                }

                break;
        }


        if (update) {
            // Notify listener and redraw
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(new float[]{hue, saturation, value});
            }

            invalidate();
            return true;
        }

        // Actions other than a move in a known mode go to the default handling.
        return super.onTrackballEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean update = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(touchCallback!=null){
                    // The touch callbacks fire on down and up wherever the touch lands, even
                    // outside both picker areas.
                    touchCallback.onTouchStart();
                }
                // Remember where touch down event occurred
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                if(touchCallback!=null){
                    touchCallback.onTouchEnd();
                }
                // Cleared before handleTouch, so the up event itself changes nothing and falls
                // through to the default handling.
                touchPoint = null;
                update = handleTouch(event);
                break;
        }

        if (update) {
            // Notify listener and redraw
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(new float[]{hue, saturation, value});
            }

            invalidate();
            return true;
        }

        // Reached when a touch starts outside both areas, and on the up event.
        return super.onTouchEvent(event);
    }

    private boolean handleTouch(MotionEvent event) {
        if (touchPoint == null) {
            return false;
        }

        boolean update = false;

        final int startX = touchPoint.x;
        final int startY = touchPoint.y;

        // The area is chosen by where the touch started, not by where it is now, so a drag that
        // began on the hue bar keeps changing hue even over the panel. The hue rect is tested
        // first, so a start point inside both areas picks hue.
        if (hueRect.contains(startX, startY)) {
            // Check if a hue is selected
            dragMode = 1;
            update = true;

            // Get hue value
            hue = xToHue(event.getX());
        } else if (svRect.contains(startX, startY)) {
            // Check if a saturation/value is selected
            dragMode = 0;
            update = true;

            // Get saturation/value values

            float[] satAndVal=pointToSaturation(event.getX(),event.getY());
            // Moves that leave the panel are clamped to its edges by pointToSaturation.
            this.saturation =satAndVal[0];
            this.value=satAndVal[1];
        }

        return update;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // This gives us the bounds available for our drawing
        bounds = new RectF();
        bounds.left = 0;
        bounds.right = w;
        bounds.top = 0;
        bounds.bottom = h;

        // Calculate color picker rectangles
        layoutHueRect();
        // Both rects are rebuilt from the new bounds on every size change, so hit-testing matches
        // the current size.
        layoutSaturationRect();
    }

    private void layoutSaturationRect() {
        final RectF dRect = bounds;
        float panelWidth = dRect.width();
        // 减去色相条的高度
        float panelHeight = dRect.height() - DisplayUtil.dipToPx(48) - hueBarHeight;

        // Left adds dipToPx(13) and right subtracts dipToPx(26) from left plus width, which leaves
        // a dipToPx(13) margin on each side. The hue rect uses the same margins, so the two line
        // up.
        float left = dRect.left + DisplayUtil.dipToPx(13);
        //上面留取色相和间距的高度
        float top = dRect.top+hueBarHeight+DisplayUtil.dipToPx(15);
        float right=left+panelWidth-DisplayUtil.dipToPx(26);
        // The hue bar height cancels out, so the bottom lands at h - dipToPx(48) + dipToPx(15) -
        // dipToPx(10) whatever the bar height.
        float bottom =top+panelHeight-DisplayUtil.dipToPx(10);
        svRect=new RectF(left,top,right,bottom);
    }

    private void layoutHueRect() {
        final RectF dRect = bounds;
        float panelWidth = dRect.width();

        float panelHeight = hueBarHeight;
        float left = dRect.left + DisplayUtil.dipToPx(13);
        float top = dRect.top;
        float right=left+panelWidth-DisplayUtil.dipToPx(26);
        // Extends the touch area below the bar by half the thumb bitmap width, so touches on the
        // thumb's lower part still count as hue.
        float bottom =top+panelHeight+thumbBitmap.getWidth()/2;
        hueRect=new RectF(left,top,right,bottom);

    }

    public void setOnColorChangedListener(ColorChangedListener listener) {
        this.colorChangedListener = listener;
    }


    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return this.borderColor;
    }


    /**
     * With the starting values hue 360, saturation 0 and value 0, this returns opaque black.
     */
    public int getColor() {
        return Color.HSVToColor(new float[]{this.hue, this.saturation, this.value});
    }

    /**
     * Set the color of the color picker
     * @param color Color from resources (e.g: ContextCompat.getColor(context, R.color.red))
     */
    public void setColor(int color) {
        setColorNotify(color,false);
    }

    /**
     * Set the color of the color picker
     * @param color Color from resources (e.g: ContextCompat.getColor(context, R.color.red))
     * @param notify Notify listeners of color change
     */
    public void setColorNotify(int color, boolean notify) {
        float hsv[] = new float[3];
        // colorToHSV yields hue in 0..360 and saturation and value in 0..1, the ranges the rest of
        // the view works in.
        Color.colorToHSV(color, hsv);
        setHSV(hsv, notify);
    }

    /**
     * Get the HSV values of the color picker
     * @return Float array with the values [hue,saturation,value]
     */
    public float[] getHSVColor() {
        return new float[]{this.hue, this.saturation, this.value};
    }

    /**
     * Set the color of the color picker
     * @param hsv Float array with [hue,saturation,value]
     */
    public void setColor(float[] hsv) {
        setHSV(hsv, false);
    }

    /**
     * Set the HSV of the color picker
     * @param hsv Float array with [hue,saturation,value]
     * @param notify Notify listeners of color change
     */
    public void setHSV(float[] hsv, boolean notify) {
        // Values are stored as given with no range check, and the array must hold at least three
        // entries.
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];


        // Both setColor overloads pass notify as false, so they never reach the listener.
        if (notify && colorChangedListener != null) {
            colorChangedListener.onColorChanged(new float[]{hue, saturation, value});
        }

        invalidate();
    }


    public float getDrawingOffset() {
        // Value computed once in init from the scaled sizes.
        return drawingOffset;
    }

    interface ColorChangedListener {
        /**
         * Called when the color changed
         * @param hsv HSV values as float array [hue,saturation,value]
         */
        void onColorChanged(float hsv[]);
    }

    private static boolean isUnspecifiedMode(int specMode) {
        return specMode != MeasureSpec.EXACTLY && specMode != MeasureSpec.AT_MOST;
    }

    /**
     * Called from onTouchEvent on down and up, before the color is updated.
     */
    public interface TouchCallback {
        void onTouchStart();
        void onTouchEnd();
    }



}
