package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rubber-band rectangle of a drag on the empty canvas: it runs from the point where the
 * finger went down (collapseTo) to where it is now (setBottomRight), and is drawn while
 * showOverlay is set. getRect gives it with left above right and top above bottom, whichever way
 * the finger went.
 */
public class CropOverlayView extends View {
    public boolean showOverlay;

    private float startX, startY, endX, endY;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#33423C8B"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#423C8B"));
        borderPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * Starts a new rectangle at the point: both corners there.
     */
    public void collapseTo(float x, float y) {
        startX = endX = x;
        startY = endY = y;
        invalidate();
    }

    public void setBottomRight(float x, float y) {
        endX = x;
        endY = y;
        invalidate();
    }

    public RectF getRect() {
        return new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showOverlay) {
            return;
        }
        RectF rect = getRect();
        if (rect.width() <= 0 && rect.height() <= 0) {
            return;
        }
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, borderPaint);
    }
}
