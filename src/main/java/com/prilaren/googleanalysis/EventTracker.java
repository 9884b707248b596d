/*
 * Sends app analytics events to Firebase Analytics and copies each one to DebugLogger. The
 * Firebase instance is created lazily from AppContextHolder.context when init was not called
 * first; without a context, events still reach the debug logger but not Firebase. Event strings
 * are normalised to underscores before sending, and the aliases at the end only forward to the
 * four main methods.
 */
package com.prilaren.googleanalysis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prilaren.googleanalysis.debug.DebugLogger;
import com.prilaren.utils.AppContextHolder;

/**
 * 统计事件工具类, 使用firebase
 */
public class EventTracker {
    private static FirebaseAnalytics firebaseAnalytics;

    public static synchronized void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        // replaceAll treats its pattern as a regular expression, so ".jpg" also removes any
        // character followed by jpg: "cat.jpg" and "cat_jpg" both become "cat", and "Red
        // Car's-pic" becomes "Red_Car_s_pic". A null event throws here.
        String tag = event.replaceAll(".jpg", "")
                .replaceAll(".png", "")
                .replaceAll(".webp", "")
                .replaceAll("&", "_")
                .replaceAll(" ", "_")
                .replaceAll("'", "_")
                .replace(".", "_")
                .replaceAll("-", "_");

        DebugLogger.recordVersionEvent(tag);

        if (firebaseAnalytics != null) {
            // The device country in English, not anything from the event, goes under "location";
            // with no country the event is sent with no parameters.
            String countryName = LocaleUtil.getCountryName();
            Bundle params = null;
            if (!TextUtils.isEmpty(countryName)) {
                params = new Bundle();
                params.putString("location", countryName);
            }
            firebaseAnalytics.logEvent(tag, params);
        }
    }

    public static void logCombinedEvent(String category, String position, String content) {
        String event = category + "_" + position + "_" + content;
        // Cut before sanitising; logEvent's replacements only delete characters or swap one for
        // one, so the sent name stays at most 40 characters. The debug logger gets this raw form
        // here and the sanitised form again inside logEvent.
        if (event.length() >= 40) {
            event = event.substring(0, 40);
        }

        DebugLogger.recordVersionEvent(event);

        logEvent(event);
    }

    /**
     * Only contentType is cleaned; event goes to Firebase unchanged as the event name, with the
     * cleaned contentType as the content_type parameter.
     */
    public static void logContentEvent(String event, String contentType) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        String tag = contentType.replaceAll(".jpg", "")
                .replaceAll(".png", "")
                .replaceAll(".webp", "")
                .replaceAll("&", "_")
                .replaceAll(" ", "_")
                .replaceAll("'", "_")
                .replace(".", "_")
                .replaceAll("-", "_");

        DebugLogger.recordEvent(event, tag);

        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (!TextUtils.isEmpty(tag)) {
                params.putString("content_type", tag);
            }
            firebaseAnalytics.logEvent(event, params);
        }
    }

    public static void logLocationEvent(String event, String location) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        // Same clean-up as logEvent plus line breaks. The location argument reaches only the debug
        // recorder, which stores it as the version; Firebase still receives the device country.
        String tag = event.replaceAll(".jpg", "")
                .replaceAll(".png", "")
                .replaceAll(".webp", "")
                .replaceAll("&", "_")
                .replaceAll(" ", "_")
                .replaceAll("\n", "_")
                .replaceAll("'", "_")
                .replace(".", "_")
                .replaceAll("-", "_");

        DebugLogger.recordEventWithVersion(tag, location);

        if (firebaseAnalytics != null) {
            String countryName = LocaleUtil.getCountryName();
            Bundle params = null;
            if (!TextUtils.isEmpty(countryName)) {
                params = new Bundle();
                params.putString("location", countryName);
            }
            firebaseAnalytics.logEvent(tag, params);
        }
    }

    /**
     * Firebase gets type as the event name and the cleaned event as content_type, while the debug
     * recorder receives the raw event, prefixed with type and filed under moduleName as its
     * version.
     */
    public static void logTypedEvent(String type, String event, String moduleName) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        String tag = event.replaceAll(".jpg", "")
                .replaceAll(".png", "")
                .replaceAll(".webp", "")
                .replaceAll("&", "_")
                .replaceAll(" ", "_")
                .replaceAll("'", "_")
                .replace(".", "_")
                .replaceAll("-", "_");

        DebugLogger.recordEventWithPrefix(type, event, moduleName);

        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (!TextUtils.isEmpty(tag)) {
                params.putString("content_type", tag);
            }
            firebaseAnalytics.logEvent(type, params);
        }
    }

    // Other names that callers use for the methods above.

    public static void logEvent(String event, String version) {
        // This overload and the version-taking aliases below pass the version only to the debug
        // recorder, never to Firebase.
        logLocationEvent(event, version);
    }

    public static void trackWithVersion(String event, String version) {
        logLocationEvent(event, version);
    }

    public static void trackWithVersion(String type, String event, String version) {
        logTypedEvent(type, event, version);
    }

    public static void trackEvent(String category, String position, String content) {
        logCombinedEvent(category, position, content);
    }

    public static void trackEvent(String event, String version) {
        logLocationEvent(event, version);
    }

    public static void sendEvent(String event) {
        logEvent(event);
    }

    public static void sendEvent(String type, String event, String version) {
        logTypedEvent(type, event, version);
    }

    public static void sendEventForVersion(String event, String version) {
        logLocationEvent(event, version);
    }

    public static void sendCategoryEventForVersion(String type, String event, String version) {
        logTypedEvent(type, event, version);
    }
}
