package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws a line under each of its text lines, like ruled paper (the "others" field of
 * FeedbackDialog).
 */
public class UnderLineEditText extends AppCompatEditText {

    private final Paint linePaint = new Paint();

    public UnderLineEditText(Context context) {
        super(context);
        init();
    }

    public UnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnderLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFD8D6E6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // As many lines as the text has, or as fit in the view when it is taller than the text.
        int count = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(lineHeight, 1));
        int baseline = getLineBounds(0, null);
        for (int i = 0; i < count; i++) {
            float y = baseline + i * lineHeight + linePaint.getStrokeWidth() * 2;
            canvas.drawLine(left, y, right, y, linePaint);
        }
        super.onDraw(canvas);
    }
}
