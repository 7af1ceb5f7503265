/*
 * Keeps two process-wide flags: one for full screen, applied as a window flag, and one for
 * immersive mode, applied as system-UI visibility flags on the decor view. Both live in static
 * fields, so every screen shares them and they outlive any one activity, but they reset when the
 * process ends; only the full-screen flag can be stored through saveScreenState.
 */
package com.cy.browser;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cy.browser.utils.ConfigPrefs;

/**
 * Full-screen browsing: the status bar hidden (enter/exit), and the system bars hidden in the
 * immersive way (hideSystemBars/showSystemBars).
 */
public class FullScreenUtils {
    /**
     * Changed only by enterFullScreen and exitFullScreen; apply and saveScreenState read it.
     */
    private static boolean fullScreen;
    private static boolean immersive;

    public static boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * No system bar is shown: full screen, or the system bars hidden.
     */
    public static boolean isImmersive() {
        return fullScreen || immersive;
    }

    public static void enterFullScreen(Context context) {
        fullScreen = true;
        apply(context);
    }

    public static void exitFullScreen(Context context) {
        fullScreen = false;
        apply(context);
    }

    /**
     * Sets the window's status-bar flag to the current state.
     */
    public static void apply(Context context) {
        // A context that is not an activity has no window: the flag is still recorded and takes
        // effect on the next call with an activity.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideSystemBars(Activity activity) {
        immersive = true;
        // IMMERSIVE_STICKY lets a swipe show the bars briefly; they hide again on their own and
        // the immersive flag stays true.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemBars(Activity activity) {
        immersive = false;
        // Replaces the whole visibility value, clearing any other system-UI flag set on the decor
        // view as well.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Stores whether the screen is full, so the next start comes back the same way.
     */
    public static void saveScreenState(Activity activity) {
        ConfigPrefs.setIsFullscreen(activity, fullScreen);
    }
}
