/*
 * Reads full-screen video mode from window and activity state alone, holding no state of its own.
 */
package com.cy.browser.webViewVideo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/**
 * Whether the activity shows a video full screen: status bar hidden and a landscape orientation
 * requested (what MyJzvdStd.exitFullscreen undoes).
 */
public class FullscreenChecker {

    public static boolean isFullscreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        int orientation = activity.getRequestedOrientation();
        // Portrait, unspecified or other orientations all count as not full screen, even with the
        // status bar hidden.
        boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        return landscape && (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
