package com.prilaren.utils;

import android.content.Context;

/**
 * Holds the application context for the libraries; set by AdInitializer.init before any
 * activity or tracker reads it.
 */
public class AppContextHolder {
    public static Context context;
    public static Context appContext;
}
