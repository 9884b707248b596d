package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (19.x API), which is not served and would reach Google's ad
 * servers: it loads nothing and shows nothing. Only a test's own call to {@link #setTestAdsFill}
 * makes the ads of this package load, show and reward.
 */
public class MobileAds {
    private static boolean testAdsFill;

    public static void initialize(Context context, String applicationCode) {
    }

    /** Not in the real API: a test's switch that makes later ad loads succeed. */
    public static void setTestAdsFill(boolean fill) {
        testAdsFill = fill;
    }

    /** Not in the real API: whether ad loads succeed. */
    public static boolean isTestAdsFill() {
        return testAdsFill;
    }
}
