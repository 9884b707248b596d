/*
 * View that paints one anti-aliased filled circle in fillColor, centered on the public centerX and
 * centerY fields, with half of diameter as its radius. Callers may set the public fields directly,
 * but only setSize calls invalidate, so field changes show on the next draw.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velnoza.logomaker.util.ScreenUtil;

public class CircleColorView extends View {

    /**
     * Starts at dpToPx(10) plus 20 pixels; draw halves it to get the radius.
     */
    public int diameter = (int) ScreenUtil.dpToPx(10f)+20;
    public int requestedSize = diameter;
    public int fillColor = 0x7F423C8B;
    public int strokeColor = 0xFF423C8B;
    public int strokeWidth = (int) ScreenUtil.dpToPx(2f);

    public float centerX = ScreenUtil.dpToPx(100f);
    public float centerY = ScreenUtil.dpToPx(100f);
    private Paint paint;

    public CircleColorView(Context context) {
        super(context);
        setClickable(true);
        paint = new Paint();
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public void setRadius(int radius) {
        setSize(radius);
    }

    public void setSize(int size){
        this.requestedSize = size;
        this.diameter = size;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Recreates the paint if it is null, so drawing never dereferences a null paint.
        if(paint == null) {
            paint = new Paint();
        }
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, diameter/2f, paint);
    }


}
