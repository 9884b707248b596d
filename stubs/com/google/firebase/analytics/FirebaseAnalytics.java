package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which is not served: it sends nothing and keeps each logged
 * event (name and parameters) in {@link #loggedEvents}, where a test can read it.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> loggedEvents = new ArrayList<>();
    public final List<Bundle> loggedParams = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        loggedParams.add(params);
    }
}
