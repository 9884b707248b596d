/*
 * Switches forwarding to the EventRecorder singleton on and off: every record call is dropped
 * until setEnabled(true), which also loads the recorder's saved data, and each call maps to one
 * recorder method.
 */
package com.prilaren.googleanalysis.debug;

/**
 * debug logger
 */

public class DebugLogger {

    private static boolean enabled = false;

    /**
     * Turning it off only stops forwarding; the recorder keeps its loaded lists, and re-enabling
     * calls initialize again, which returns at once.
     */
    public static void setEnabled(boolean set) {
        enabled = set;

        if (enabled) {
            EventRecorder.getInstance().initialize();
        }
    }

    public static void recordEvent(String event, String contentType) {
        if (!enabled) {
            return;
        }

        EventRecorder.getInstance()
                .recordEventForVersion(event, contentType);
    }

    public static void recordEventWithPrefix(String prefix, String event, String version) {
        if (!enabled) {
            return;
        }

        EventRecorder.getInstance()
                .recordPrefixedEvent(prefix, event, version);
    }

    public static void recordVersionEvent(String event) {
        if (!enabled) {
            return;
        }

        EventRecorder.getInstance()
                .recordOldVersionEvent(event);
    }

    public static void recordEventWithVersion(String event, String version) {
        if (!enabled) {
            return;
        }

        EventRecorder.getInstance()
                .recordVersionEvent(event, version);
    }

}
