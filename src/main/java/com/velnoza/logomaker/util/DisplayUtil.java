/*
 * Converts dip values to whole pixels, truncating, and reports screen width in pixels, using a
 * shared context's display metrics.
 */
package com.velnoza.logomaker.util;

import com.prilaren.utils.AppContextHolder;

public class DisplayUtil {

    public static int dipToPx(float dip) {
        return (int) (AppContextHolder.context.getResources().getDisplayMetrics().density * dip);
    }

    public static int getScreenWidth() {
        return AppContextHolder.context.getResources().getDisplayMetrics().widthPixels;
    }
}
