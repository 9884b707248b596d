package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Stands in for AVLoadingIndicatorView (com.wang.avi:library), which is not served here: an open
 * ring (it does not spin, so no endless redraw keeps a test's looper busy). smoothToShow fades it
 * in, smoothToHide hides it with a fade.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#423C8B"));
    }

    public void smoothToShow() {
        clearAnimation();
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        startAnimation(animation);
    }

    public void smoothToHide() {
        clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        startAnimation(animation);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arc.set(left, top, left + size, top + size);
        canvas.drawArc(arc, -90, 270, false, paint);
    }
}
