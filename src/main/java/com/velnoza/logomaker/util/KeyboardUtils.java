package com.velnoza.logomaker.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static void showSoftInput(View view, Context context) {
        view.requestFocus();
        manager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view, Context context) {
        manager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view, Context context) {
        showSoftInput(view, context);
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }

    /**
     * Hides the keyboard of whichever view of the activity has focus.
     */
    public static void hide(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView(), activity);
    }

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
