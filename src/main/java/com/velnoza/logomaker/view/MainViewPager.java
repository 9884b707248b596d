package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off with setNotSlide.
 */
public class MainViewPager extends ViewPager {
    private boolean noSlide=false;
    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotSlide(boolean noSlide) {
        this.noSlide = noSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When sliding is off, both intercept and touch return false, so the pager neither takes
        // moves from its children nor pages on its own touches.
        if (noSlide){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noSlide){
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
