/*
 * Shows toasts through one shared Toast built on the application context, always on the main
 * thread by way of ThreadUtil. Because the instance is reused, a new message replaces the text and
 * duration of the toast already showing instead of queuing another. Any Throwable while showing is
 * printed and swallowed.
 */
package com.velnoza.logomaker.util;

import android.content.Context;
import android.widget.Toast;

import com.velnoza.logomaker.MyApplication;

public class ToastUtil {
    /**
     * Captured when the class loads, so MyApplication.context must already be set before ToastUtil
     * is first used.
     */
    private static final Context appContext = MyApplication.context;
    /**
     * Created lazily and only read or written inside main-thread runnables, so it is never touched
     * from two threads at once.
     */
    private static Toast cachedToast;

    public static Toast createToast() {
        return Toast.makeText(appContext, "", Toast.LENGTH_SHORT);

    }

    public static void showToast(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final CharSequence text, final int duration) {
        // Posted even when the caller is already on the main thread, so the toast appears after
        // the current call returns.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cachedToast == null) {
                        cachedToast = createToast();
                    }
                    cachedToast.setDuration(duration);
                    cachedToast.setText(text);
                    cachedToast.show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public static void showToastResId(final int resId) {
        showToastResId(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastResId(final int resId, final int duration) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cachedToast == null) {
                        cachedToast = createToast();
                    }
                    cachedToast.setDuration(duration);
                    // Toast.setText(int) resolves resId against the application's resources, so an
                    // unknown id throws and is caught below.
                    cachedToast.setText(resId);
                    cachedToast.show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public static void show(CharSequence text) {
        showToast(text);
    }

    public static void show(int resId) {
        showToastResId(resId);
    }

    public static void showToast(int resId) {
        showToastResId(resId);
    }
}
