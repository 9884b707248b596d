/*
 * Detects the soft keyboard by watching layout changes. The constructor registers the listener on
 * the root view's tree observer, and each layout pass compares the full root height with the
 * visible window frame. The keyboardShown flag makes the callbacks fire only when the state
 * changes.
 */
package com.prilaren.feedback.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardCallback {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    private KeyboardCallback callback;
    private final View rootView;
    public boolean keyboardShown;

    public KeyboardVisibilityListener(View rootView, KeyboardCallback callback) {
        this.callback = callback;
        this.rootView = rootView;
        keyboardShown = false;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        // For example, a root height of 1920 and a visible frame of 1100 give 820, which is above
        // 200, so shown is reported with 820; a difference of exactly 200 changes nothing.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

        if (!keyboardShown && heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...
            keyboardShown = true;
            if (callback != null) {
                callback.onKeyboardShown(heightDiff);
            }
        } else if (keyboardShown && heightDiff < 200) {
            keyboardShown = false;
            if (callback != null) {
                callback.onKeyboardHidden();
            }
        }
    }


}
