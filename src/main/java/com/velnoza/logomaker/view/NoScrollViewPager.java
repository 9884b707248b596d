package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging can be turned off with setNoScroll. It also turns exceptions from the
 * pager's own touch handling into a false return.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!noScroll) {
                try {
                    // An IllegalArgumentException from the pager is printed and the event dropped;
                    // the outer catch drops any other exception without logging.
                    return super.onTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // With scrolling off, touches are neither handled nor intercepted, so children and
            // parents get them instead.
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!noScroll) {
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }
}
