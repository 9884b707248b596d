/*
 * Shows toasts and, only on API 25, swaps the toast's internal handler through reflection for one
 * that catches exceptions while the toast handles its messages. The reflected fields are looked up
 * once in the static initializer; on other versions they stay null and the swap is never tried.
 */
package com.velnoza.logomaker.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat {

    private static Field toastTnField;
    private static Field toastHandlerField;

    static {
        // If either lookup throws, the fields may stay null; hookToastHandler then fails inside
        // its own try and the toast is shown without the wrapper.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {

            try {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);

            } catch (Exception e) {

            }
        }
    }

    private static void hookToastHandler(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) toastHandlerField.get(tn);
            // The wrapper keeps the toast's previous handler and forwards each message to it.
            toastHandlerField.set(tn, new SafeHandler(preHandler));

        } catch (Exception e) {

        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {

        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(text);
        // On API 25, wrap the toast's internal handler so exceptions while showing it are caught.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            hookToastHandler(toast);
        }
        toast.show();
    }

    /**
     * Forwards every message to the wrapped handler's handleMessage; an Exception is printed and
     * that message is dropped, while an Error still propagates.
     */
    private static class SafeHandler extends Handler {

        private Handler target;

        public SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                target.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
