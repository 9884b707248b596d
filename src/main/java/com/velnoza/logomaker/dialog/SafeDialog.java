/*
 * A Dialog whose show and dismiss do nothing when the call would be redundant or the owning
 * activity is finishing or destroyed. Exceptions raised during either call are caught and printed
 * instead of thrown.
 */
package com.velnoza.logomaker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class SafeDialog extends Dialog {

    /**
     * Checked only when it is an Activity; any other context skips the lifecycle test.
     */
    private Context context;

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {

        try {
            if (isShowing()) {
                return;
            }

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.show();
        } catch (Exception e) {
            Log.e("出错了", "show: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (!isShowing()) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // While the activity is finishing or destroyed, dismiss returns and leaves the
                // dialog in its current state.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
