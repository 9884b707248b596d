/*
 * Static helpers for an activity's window and for connectivity: hiding the system bars, checking
 * whether an activity is on top of the most recent task, and reporting whether an active network
 * exists. checkNetwork, isConnected and onKeyboardHidden only delegate to isNetworkAvailable or
 * setImmersiveMode, so changing those two changes every caller.
 */
package com.velnoza.logomaker.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

public class NetworkUtils {
    public static void setImmersiveMode(Activity activity) {
        // API 12 to 18 set View.GONE as the visibility flags; API 19 and up hide the navigation
        // bar with sticky immersive mode and also make the window fullscreen; API 11 and below are
        // left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * Compares the activity's class name with the top activity of the single most recent running
     * task; an empty task list, a different name, or any exception gives false.
     */
    public static boolean isActivityOnTop(Activity activity){
        try {
            String className = activity.getClass().getName();
            if (activity == null || TextUtils.isEmpty(className)) {
                return false;
            }
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                return className.equals(list.get(0).topActivity.getClassName());
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    public static boolean isNetworkAvailable(Context context) {
        // Looks the service up through the application context. A missing ConnectivityManager or
        // no active network counts as offline; a true result only means the active network reports
        // itself available, not that a server can be reached.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    // Called from onResume where other screens call isNetworkAvailable.
    public static boolean checkNetwork(Activity activity) {
        return isNetworkAvailable(activity);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    // The keyboard brings the navigation bar back; this hides it again.
    public static void onKeyboardHidden(Activity activity) {
        setImmersiveMode(activity);
    }
}
