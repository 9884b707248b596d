package com.velnoza.logomaker.view.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;


/**
 * Horizontal scale from min to max in steps. The value under the centre of the view is the
 * selected one; dragging or flinging the scale changes it, and it settles on a whole step.
 * Every change of the selected value is reported to the RulerSelectionListener; TouchCallback
 * brackets one touch (start at touch down, end once the scale has settled).
 */
public class RulerView extends View {

    public interface TouchCallback {
        void onScrollStart();

        void onScrollEnd();
    }

    private int min = 0;
    private int max = 100;
    private int step = 1;
    private final float stepWidth;
    /** Distance in px of the centre from the first mark. */
    private float offset;
    private int selectedIndex = -1;
    private float lastX;
    private boolean flinging;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RulerSelectionListener selectionListener;
    private TouchCallback touchCallback;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stepWidth = dp(8);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        tickPaint.setColor(Color.parseColor("#9E9E9E"));
        tickPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.parseColor("#616161"));
        textPaint.setTextSize(sp(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScrollSelected(RulerSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setTouchCallback(TouchCallback callback) {
        this.touchCallback = callback;
    }

    public void setRange(int min, int max, int step) {
        this.min = min;
        this.max = Math.max(min, max);
        this.step = Math.max(1, step);
        offset = Math.max(0, Math.min(offset, maxOffset()));
        selectedIndex = Math.round(offset / stepWidth);
        invalidate();
    }

    /**
     * Moves the scale to the given value without reporting it. A value that is not a number is
     * ignored; values outside the range go to the nearest end.
     */
    public void setCurrentItem(String value) {
        int number;
        try {
            number = Math.round(Float.parseFloat(value));
        } catch (Exception e) {
            return;
        }
        number = Math.max(min, Math.min(max, number));
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            flinging = false;
        }
        selectedIndex = (number - min) / step;
        offset = selectedIndex * stepWidth;
        invalidate();
    }

    private int count() {
        return (max - min) / step + 1;
    }

    private float maxOffset() {
        return (count() - 1) * stepWidth;
    }

    private int valueAt(int index) {
        return min + index * step;
    }

    private void moveTo(float newOffset) {
        offset = Math.max(0, Math.min(newOffset, maxOffset()));
        int index = Math.round(offset / stepWidth);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (selectionListener != null) {
                selectionListener.onValueSelected(String.valueOf(valueAt(index)));
            }
        }
        invalidate();
    }

    private void settle() {
        flinging = false;
        moveTo(Math.round(offset / stepWidth) * stepWidth);
        if (touchCallback != null) {
            touchCallback.onScrollEnd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(40), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        int height = getHeight();
        int first = Math.max(0, (int) ((offset - centre) / stepWidth) - 1);
        int last = Math.min(count() - 1, (int) ((offset + centre) / stepWidth) + 1);
        for (int i = first; i <= last; i++) {
            float x = centre + i * stepWidth - offset;
            int value = valueAt(i);
            boolean major = value % (step * 10) == 0;
            float tickHeight = major ? height * 0.45f : height * 0.25f;
            canvas.drawLine(x, 0, x, tickHeight, tickPaint);
            if (major) {
                canvas.drawText(String.valueOf(value), x, height - textPaint.descent(), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch during a fling stops it; the touch then owns the scale.
                boolean wasFlinging = flinging;
                scroller.forceFinished(true);
                flinging = false;
                lastX = event.getX();
                if (!wasFlinging && touchCallback != null) {
                    touchCallback.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                moveTo(offset + (lastX - x));
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    flinging = true;
                    scroller.fling((int) offset, 0, (int) -velocity, 0, 0, (int) maxOffset(), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (!flinging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else {
            settle();
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
