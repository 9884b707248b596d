package com.prilaren.googleanalysis;

/**
 * Another name of EventTracker's content event.
 */
public class Analytics {
    public static void sendEvent(String event, String contentType) {
        EventTracker.logContentEvent(event, contentType);
    }
}
