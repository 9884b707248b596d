package com.prilaren.googleanalysis;

/**
 * Another name of EventTracker's versioned event.
 */
public class AnalyticsHelper {
    public static void logEvent(String event, String version) {
        EventTracker.logLocationEvent(event, version);
    }
}
