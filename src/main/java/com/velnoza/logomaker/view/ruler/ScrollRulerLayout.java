package com.velnoza.logomaker.view.ruler;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;


/**
 * A RulerView with a fixed mark at its centre; the value under the mark is the selected one.
 */
public class ScrollRulerLayout extends FrameLayout {

    private RulerView rulerView;

    public ScrollRulerLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollRulerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rulerView = new RulerView(context);
        addView(rulerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View mark = new View(context);
        mark.setBackgroundColor(Color.parseColor("#1E88E5"));
        addView(mark, new LayoutParams((int) dp(2), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setRange(int min, int max, int step) {
        rulerView.setRange(min, max, step);
    }

    public void setCurrentItem(String value) {
        rulerView.setCurrentItem(value);
    }

    public void setScrollSelected(RulerSelectionListener listener) {
        rulerView.setScrollSelected(listener);
    }

    public void setTouchCallback(RulerView.TouchCallback callback) {
        rulerView.setTouchCallback(callback);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
