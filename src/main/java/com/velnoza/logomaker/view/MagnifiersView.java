/*
 * Frame layout that stacks a drawing layer under a full-size ImageView and hands the actual
 * drawing to an outside callback. The inner path view holds only a weak reference to this layout.
 * On each of its draws it passes its paint, path and radius to the registered
 * DrawMagnifierCallback, and it draws nothing while no callback is set. Callers trigger a redraw
 * through refresh, and every touch on this layout is consumed after logging.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnoza.logomaker.R;

import java.lang.ref.WeakReference;

/**
 * 放大镜
 */
public class MagnifiersView extends FrameLayout {
    private static final String TAG = "MagnifierView";

    private MagnifierPathView pathView;
    private ImageView imageView;

    public MagnifiersView(@NonNull Context context) {
        this(context, null);
    }

    public MagnifiersView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnifiersView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Radius 0 is passed here and the field is only set in this constructor, so callbacks
        // always receive 0.
        pathView = new MagnifierPathView(context,this,0);
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.shape_rect);
        addView(pathView, layoutParams);
        // Added after the path view, so the image and its shape_rect background are drawn on top
        // of whatever the callback draws.
        addView(imageView, layoutParams);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent: ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onTouchEvent: ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: ACTION_UP");
                break;
        }
        // Returning true for every action keeps the whole gesture in this view, so touches do not
        // reach views behind it.
        return true;
    }


    public void refresh(){
        // postInvalidate allows a call from a non-UI thread, and only the path layer is redrawn.
        pathView.postInvalidate();

    }

    private static class MagnifierPathView extends View {
        private Paint paint;
        private int radius;
        private Path path;
        /**
         * Weak so the child view does not keep its parent alive; onDraw checks for a cleared
         * reference before using it.
         */
        private WeakReference<MagnifiersView> owner ;

        public MagnifierPathView(Context c, MagnifiersView magnifierView, int r) {
            super(c);
            this.radius = r;
            this.path = new Path();
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.owner = new WeakReference<>(magnifierView);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            if (owner != null && owner.get() != null) {
                if (owner.get().drawCallback != null) {
                    owner.get().drawCallback.drawMagnifier(canvas, paint, path, radius);
                }
            }
        }
    }

    private DrawMagnifierCallback drawCallback;

    public void setDrawMagnifierCallback(DrawMagnifierCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    public interface DrawMagnifierCallback {
        void drawMagnifier(Canvas canvas, Paint paint, Path path, int radius);
    }
}
