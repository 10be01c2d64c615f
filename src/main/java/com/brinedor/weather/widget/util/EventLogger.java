/*
 * Sends events to logcat at info level under one tag; logEvent with a key and a value writes, for
 * example, "event: tap id=5".
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Writes the app's usage events to the log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logEvent(String event, String key, String value) {
        Log.i(TAG, "event: " + event + " " + key + "=" + value);
    }
}
