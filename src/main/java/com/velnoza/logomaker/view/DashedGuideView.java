package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guides over the canvas while an element is dragged: with showCross set, dashed lines through
 * the centre of the canvas, one across and one down, show that the element has snapped to it.
 */
public class DashedGuideView extends View {
    public boolean showCross;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DashedGuideView(Context context) {
        this(context, null);
    }

    public DashedGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FF4081"));
        paint.setStrokeWidth(Math.max(1f, density));
        paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showCross) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        path.reset();
        path.moveTo(centerX, 0);
        path.lineTo(centerX, getHeight());
        path.moveTo(0, centerY);
        path.lineTo(getWidth(), centerY);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // showCross is set before the guide is shown, so the guide draws what it says.
        invalidate();
    }
}
