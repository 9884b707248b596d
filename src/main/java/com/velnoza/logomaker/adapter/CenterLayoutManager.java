/*
 * Makes linear smooth scrolls centre the target item in the RecyclerView, in either orientation.
 * smoothScrollToPosition creates a new scroller per call. The scroller overrides the target offset
 * and the scroll speed.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The view moves until its centre meets the box centre; snapPreference is ignored.
            // Example: box 0..600 (centre 300) and view -200..0 (centre -100) give dt = 300 -
            // (-100) = 400.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        // Milliseconds spent scrolling one pixel
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 160 dpi this is 100 / 160 = 0.625 ms per pixel, so 1000 px takes about 625 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call uses a new scroller, and the state argument is unused.
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
