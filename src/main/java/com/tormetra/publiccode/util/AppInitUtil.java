/*
 * Stores one application context in a public static field, which stays null until initAppContext
 * runs.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

/**
 * Keeps the application context for code that is reached without one (e.g. the game pages).
 */
public class AppInitUtil {
    public static Context appContext;

    public static void initAppContext(Context context) {
        // Keeping the application context rather than the one passed avoids holding an activity
        // after it closes.
        appContext = context.getApplicationContext();
    }
}
