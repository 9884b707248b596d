/*
 * Watches global layout changes of an Activity's content view to detect the soft keyboard and
 * report it to a listener, and hides the keyboard when the content view is tapped. create must run
 * after the content view is set, and detach removes the layout listener.
 */
package com.velnoza.logomaker.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardHelper {

    //键盘弹出或隐藏导致可见区域高度变化时回调
    public interface KeyboardHeightListener {
        void keyBoardHigthListener(int keyboardHeight, boolean open, View contentView);
    }

    private View contentView;  //activity的contentView
    private int lastKeyboardHeight;  //上一次记录的可见区域高度
    private KeyboardHeightListener heightListener;

    public static SoftKeyboardHelper create(Activity activity, KeyboardHeightListener listener) {
        return new SoftKeyboardHelper(activity, listener);
    }

    private SoftKeyboardHelper(final Activity activity, KeyboardHeightListener listener) {
        this.heightListener = listener;
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // This replaces any click listener the content view already had.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hide(activity);
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkKeyboardHeight();
        }
    };

    /**
     * Reports only when the visible height changes. lastKeyboardHeight starts at 0, so the first
     * layout always reports. A hidden part taller than a quarter of the root view counts as an
     * open keyboard: with root 2000 and visible 1200, 800 > 500 gives (1200, true), while visible
     * 1900 gives (2000, false). The first argument is the visible height when open and the full
     * root height when closed, not the keyboard size.
     */
    private void checkKeyboardHeight() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastKeyboardHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int keyboardHeight = screenHeight - visibleHeight;
            if (keyboardHeight > screenHeight / 4) {
                heightListener.keyBoardHigthListener(screenHeight - keyboardHeight, true, contentView);
            } else {
                heightListener.keyBoardHigthListener(screenHeight, false, contentView);
            }
            lastKeyboardHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public void detach() {
        if (contentView == null)
            return;
        if (Build.VERSION.SDK_INT < 16) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
