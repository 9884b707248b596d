package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager that reports no vertical scrolling while canScroll is false, which is its
 * starting value; otherwise it defers to GridLayoutManager.
 */
public class ScrollGridLayoutManager extends GridLayoutManager {

    private boolean canScroll = false;

    /**
     * Only the XML inflation constructor is provided.
     */
    public ScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        if (!canScroll) {
            return false;
        }
        return super.canScrollVertically();
    }

}
