package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer that takes every touch and reports the first finger's path, in this view's
 * coordinates, to touchListener: down, each move, then up (a cancelled touch ends as up too).
 */
public class TouchPointView extends View {
    public TouchListener touchListener;

    public TouchPointView(Context context) {
        this(context, null);
    }

    public TouchPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            PointF point = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouchDown(point);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchListener.onTouchMove(point);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onTouchUp(point);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public interface TouchListener {
        void onTouchDown(PointF point);

        void onTouchMove(PointF point);

        void onTouchUp(PointF point);
    }
}
