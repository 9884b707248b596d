package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for circleprogress' DonutProgress (com.github.lzyzsd:circleprogress), which is not
 * served here: a ring that fills clockwise from the top with the progress (0..100) and shows a
 * text in its middle.
 */
public class DonutProgress extends View {
    private float progress;
    private String text;

    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(3 * density);
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(3 * density);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2f;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        canvas.drawArc(ring, -90, 360 * progress / 100f, false, finishedPaint);
        if (text != null && text.length() > 0) {
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }
}
