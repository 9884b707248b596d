/*
 * Shows short or long toasts through ToastCompat, using the context held by AppContextHolder. A
 * call from a thread without a Looper is moved to the main thread; a call from any thread that has
 * a Looper shows the toast directly on that thread.
 */
package com.velnoza.logomaker.util;

import android.os.Looper;
import android.widget.Toast;

import com.prilaren.utils.AppContextHolder;

public class ToastUtils {

    public static void showShortToast(final String message) {
        // A null Looper means this thread cannot host the toast's internal Handler, so the work is
        // posted to the main thread instead.
        if (Looper.myLooper() == null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    ToastCompat.showToast(AppContextHolder.context, message, Toast.LENGTH_SHORT);
                }
            });

        } else {
            ToastCompat.showToast(AppContextHolder.context, message, Toast.LENGTH_SHORT);
        }
    }

    public static void showLongToast(final String message) {
        if (Looper.myLooper() == null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    ToastCompat.showToast(AppContextHolder.context, message, Toast.LENGTH_LONG);
                }
            });

        } else {
            ToastCompat.showToast(AppContextHolder.context, message, Toast.LENGTH_LONG);
        }
    }

    public static void show(String message) {
        showShortToast(message);
    }

    public static void showToast(String message) {
        showShortToast(message);
    }

    public static void showToastLong(String message) {
        showLongToast(message);
    }
}
