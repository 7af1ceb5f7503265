/*
 * Keeps a lazily created singleton that logs a background event, tagged with the package name,
 * through ErrorLogger.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

/**
 * Notes when the app went to the background.
 */
public class PackageTracker {
    private static PackageTracker instance;
    private final Context context;

    private PackageTracker(Context context) {
        // Only the application context is kept, so the static instance never holds an activity;
        // the first caller's context serves for the whole process.
        this.context = context.getApplicationContext();
    }

    public static synchronized PackageTracker get(Context context) {
        if (instance == null) {
            instance = new PackageTracker(context);
        }
        return instance;
    }

    public void track(String packageName) {
        ErrorLogger.logEvent(context, "app_background", packageName);
    }
}
