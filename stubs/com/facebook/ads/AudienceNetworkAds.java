package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook's Audience Network, which is not served: initialising it does nothing.
 */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
