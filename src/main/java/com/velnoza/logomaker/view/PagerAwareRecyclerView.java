package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used as a ViewPager page: drags that are more horizontal than vertical are left to
 * the pager, vertical drags scroll the list.
 */
public class PagerAwareRecyclerView extends RecyclerView {

    private float downX;
    private float downY;

    public PagerAwareRecyclerView(Context context) {
        super(context);
    }

    public PagerAwareRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > dy) {
                    // A horizontal drag: let the pager have it.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                } else if (dy > dx && getParent() != null) {
                    // A vertical drag: keep it in the list.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
