package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical ScrollView that leaves mostly horizontal drags to its children, such as a pager inside
 * it. It records the down position, and on each move it declines to intercept when the horizontal
 * distance from that point exceeds the vertical one. Otherwise, interception follows the normal
 * ScrollView rules. The fading edge is turned off at setup.
 */
public class PagerScrollView extends ScrollView {

    private GestureDetector gestureDetector;
    private float downX;
    private float downY;

    public PagerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initGestures();
    }


    public PagerScrollView(Context context) {
        super(context);

        initGestures();
    }

    public PagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestures();
    }

    private void initGestures() {
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();
        switch(ev.getAction())

        {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at (100, 100) and a move to (140, 120) give 40 against 20, so
                // the event is left to the child. Equal distances still go to ScrollView.
                float absdifX = Math.abs(x - downX);
                float absdifY = Math.abs(y - downY);
                // 解决scrollview与viewpager的滑动冲突
                if (absdifX > absdifY) {
                    // 判断为横向滑动，不应该拦截此事件
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /**
             参数:

             e1 -我们开始滚动的第一次down动作
             e2 -当前滚动事件
             distancex,我们在屏幕上的x轴滚动的距离
             distanceY,我们在屏幕上滚动的距离的Y
             */

            boolean mScrollable = Math.abs(distanceY) >= Math.abs(distanceX);
            // True when the step is at least as vertical as it is horizontal.
            return mScrollable;
        }
    }
}
