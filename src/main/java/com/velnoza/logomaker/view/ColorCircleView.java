package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.velnoza.logomaker.util.ScreenUtil;

/**
 * Eyedropper loupe laid over the canvas: a ring filled with the sampled colour and a cross at its
 * centre, the point that is sampled. Dragging moves the loupe (the finger keeps its distance from
 * the centre); the listener gets the centre as a point of this view and as a fraction of its size.
 */
public class ColorCircleView extends View {

    public interface OnCircleTouchListener {
        void onTouchDown();

        void onDrag(Point anchor, PointF ratio);

        void onTouchUp(Point anchor, PointF ratio);
    }

    public OnCircleTouchListener listener;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float crossSize;

    private int color = Color.BLACK;
    private float centerX = -1;
    private float centerY = -1;
    private float touchOffsetX;
    private float touchOffsetY;

    public ColorCircleView(Context context) {
        super(context);
        radius = ScreenUtil.dpToPx(36);
        crossSize = ScreenUtil.dpToPx(6);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(ScreenUtil.dpToPx(14));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ScreenUtil.dpToPx(2));
        ringPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(ScreenUtil.dpToPx(1.5f));
        crossPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** Puts the loupe back in the middle of the canvas; its colour stays. */
    public void resetCenter() {
        centerX = -1;
        centerY = -1;
        invalidate();
    }

    public void resetWithColor(int color) {
        this.color = color;
        resetCenter();
    }

    private void ensureCenter() {
        if (centerX < 0 || centerY < 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureCenter();
        fillPaint.setColor(color);
        float middle = radius - fillPaint.getStrokeWidth() / 2f;
        canvas.drawCircle(centerX, centerY, middle, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        canvas.drawCircle(centerX, centerY, radius - fillPaint.getStrokeWidth(), ringPaint);
        canvas.drawLine(centerX - crossSize, centerY, centerX + crossSize, centerY, crossPaint);
        canvas.drawLine(centerX, centerY - crossSize, centerX, centerY + crossSize, crossPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureCenter();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a touch on the loupe drags it from where it was grabbed; elsewhere it jumps under the finger
                if (Math.hypot(event.getX() - centerX, event.getY() - centerY) <= radius) {
                    touchOffsetX = centerX - event.getX();
                    touchOffsetY = centerY - event.getY();
                } else {
                    touchOffsetX = 0;
                    touchOffsetY = 0;
                    moveTo(event.getX(), event.getY());
                }
                if (listener != null) {
                    listener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX() + touchOffsetX, event.getY() + touchOffsetY);
                if (listener != null) {
                    listener.onDrag(anchor(), ratio());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX() + touchOffsetX, event.getY() + touchOffsetY);
                if (listener != null) {
                    listener.onTouchUp(anchor(), ratio());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x, float y) {
        centerX = Math.max(0, Math.min(getWidth(), x));
        centerY = Math.max(0, Math.min(getHeight(), y));
        invalidate();
    }

    private Point anchor() {
        return new Point((int) centerX, (int) centerY);
    }

    private PointF ratio() {
        return new PointF(getWidth() == 0 ? 0 : centerX / getWidth(), getHeight() == 0 ? 0 : centerY / getHeight());
    }
}
