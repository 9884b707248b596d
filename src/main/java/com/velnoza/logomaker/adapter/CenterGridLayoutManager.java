/*
 * Makes grid smooth scrolls stop with the target item's centre at the centre of the RecyclerView,
 * not just somewhere in view. Each call to smoothScrollToPosition builds a fresh scroller for the
 * requested position. The scroller changes two things: the distance it aims for and its speed per
 * pixel.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterGridLayoutManager extends GridLayoutManager {

    public CenterGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CenterGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private static class GridCenterSmoothScroller extends LinearSmoothScroller {

        GridCenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // This is the gap between the box centre and the view centre. Example: box 0..1000 has
            // centre 500 and view 800..1000 has centre 900, so dt = 500 - 900 = -400.
            // snapPreference is ignored, so centring applies whichever side the item comes from.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        // Milliseconds spent scrolling one pixel
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 160 dpi this is 50 / 160 = 0.3125 ms per pixel, so 1000 px takes about 312 ms.
            return 50f / displayMetrics.densityDpi;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The state argument is not used, and each call makes a new scroller.
        GridCenterSmoothScroller smoothScroller = new GridCenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
