package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's SDK, which is not served: initialising it does nothing.
 */
public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
