package com.prilaren.googleanalysis;

/**
 * Another name of EventTracker's versioned event.
 */
public class AnalyticsLogger {
    public static void logLocationEvent(String event, String version) {
        EventTracker.logLocationEvent(event, version);
    }
}
