package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;


/**
 * Slider whose zero sits in the middle (used for the text curve). The position is a percent from
 * 0 (left end) to 1 (right end), 0.5 being the centre; the bar fills from the centre to the thumb.
 * A disabled bar does not move and reports touches through onTouchDisabled.
 */
public class SymmetrySeekBar extends View {

    public interface OnStateChangeListener {
        void onDragStart();

        void onDragProgress(float percent);

        void onDragEnd(float percent);

        void onTouchDisabled();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent = 0.5f;
    private float thumbRadius;
    private OnStateChangeListener listener;

    public SymmetrySeekBar(Context context) {
        super(context);
        init();
    }

    public SymmetrySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        thumbRadius = dp(9);
        trackPaint.setColor(Color.parseColor("#D3D3D3"));
        trackPaint.setStrokeWidth(dp(3));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
        progressPaint.setStrokeWidth(dp(3));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        thumbPaint.setColor(enabled ? Color.parseColor("#1E88E5") : Color.parseColor("#A0A0A0"));
        progressPaint.setColor(enabled ? Color.parseColor("#1E88E5") : Color.parseColor("#A0A0A0"));
        invalidate();
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return;
        }
        float centre = (start + end) / 2f;
        float thumbX = start + (end - start) * percent;
        canvas.drawLine(start, cy, end, cy, trackPaint);
        // centre mark
        canvas.drawLine(centre, cy - thumbRadius / 2f, centre, cy + thumbRadius / 2f, trackPaint);
        canvas.drawLine(centre, cy, thumbX, cy, progressPaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }

    private float percentAt(float x) {
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return percent;
        }
        return Math.max(0f, Math.min(1f, (x - start) / (end - start)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onTouchDisabled();
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onDragStart();
                }
                setPercent(percentAt(event.getX()));
                if (listener != null) {
                    listener.onDragProgress(percent);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setPercent(percentAt(event.getX()));
                if (listener != null) {
                    listener.onDragProgress(percent);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setPercent(percentAt(event.getX()));
                    if (listener != null) {
                        listener.onDragProgress(percent);
                    }
                }
                if (listener != null) {
                    listener.onDragEnd(percent);
                }
                return true;
            default:
                return true;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
