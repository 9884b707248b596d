/*
 * Static debug switch that turns five quick taps on a bound view into a debug menu dialog when it
 * is enabled. init sets the flag for this class, DebugLogger and CrashMonitor. It must run before
 * bindTrigger, because every public entry point returns early while the flag is off. The trigger
 * view and the dialog are held through weak references, and release dismisses the menu and drops
 * the view reference.
 */
package com.prilaren.debug;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.prilaren.crash.CrashMonitor;
import com.prilaren.googleanalysis.debug.DebugLogger;

import java.lang.ref.WeakReference;

public class DebugTools {
    private static boolean enabled;
    private static WeakReference<View> triggerView;
    private static int tapCount;
    private static long lastTapTime;
    private static WeakReference<Dialog> dialog;

    public static void init(boolean enabled, Application application) {
        DebugTools.enabled = enabled;
        DebugLogger.setEnabled(enabled);
        CrashMonitor.install(enabled,application);
    }

    private static void handleTap(Context context) {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        // Taps more than 500 ms apart restart the count. For example, taps at 0, 400, 800, 1200
        // and 1600 ms open the menu on the fifth, while a 600 ms gap drops the count back to one.
        if (now - lastTapTime > 500) {
            tapCount = 0;
        }
        lastTapTime = now;
        tapCount++;
        if (tapCount < 5) {
            return;
        }
        // Reset so that the next menu needs another five taps.
        tapCount = 0;
        showDebugMenu(context);
    }

    /**
     * audience: bind trigger view.
     *
     * @param triggerView
     *         trigger view
     */
    public static void bindTrigger(View triggerView) {
        if (!enabled) {
            return;
        }
        if (triggerView == null) {
            return;
        }
        DebugTools.triggerView = new WeakReference<>(triggerView);
        triggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static reference rather than v, so once release has cleared it,
                // further taps do nothing.
                if (DebugTools.triggerView == null || DebugTools.triggerView.get() == null) {
                    return;
                }
                handleTap(DebugTools.triggerView.get().getContext());
            }
        });
    }

    /**
     * audience: release resources
     */
    public static void release() {
        if (!enabled) {
            return;
        }
        dismissDebugMenu();
        if (triggerView != null) {
            triggerView.clear();
            triggerView = null;
        }
    }

    private static void dismissDebugMenu() {
        if (dialog != null) {
            Dialog forCheck = dialog.get();
            // Only a dialog that is still showing is dismissed; the reference is dropped in either
            // case.
            if (forCheck != null && forCheck.isShowing()) {
                forCheck.dismiss();
                dialog.clear();
            }
        }
        dialog = null;
    }

    private static void showDebugMenu(Context context) {
        if (context == null) {
            return;
        }
        // Only themed contexts, such as an Activity, get a dialog; any other context is skipped
        // without notice.
        if (!(context instanceof ContextThemeWrapper)) {
            return;
        }
        dismissDebugMenu();
        DebugMenuDialog dialog = new DebugMenuDialog(context);
        DebugTools.dialog = new WeakReference<>(dialog);
        try {
            // Any exception from show is printed and swallowed, so a failed menu never propagates
            // out of the tap handler.
            DebugTools.dialog.get().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
