/*
 * Sends every analytics event and caught error to Logcat under one tag. onEvent, log, reportError
 * and logException are aliases that all end in logEvent or logError. Nothing leaves the device
 * from here, and the context argument is unused.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events and caught errors, written to the log.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void logEvent(Context context, String eventId, String value) {
        Log.i(TAG, value == null ? eventId : eventId + ": " + value);
    }

    public static void onEvent(Context context, String eventId) {
        logEvent(context, eventId, null);
    }

    public static void log(Context context, String eventId) {
        logEvent(context, eventId, null);
    }

    public static void logMessage(Context context, String message) {
        Log.w(TAG, message);
    }

    public static void logError(Context context, Throwable e) {
        // String.valueOf turns a null message into the text "null", and the throwable still goes
        // to Log.e for its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void reportError(Context context, Throwable e) {
        logError(context, e);
    }

    public static void logException(Context context, Throwable e) {
        logError(context, e);
    }
}
