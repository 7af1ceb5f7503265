/*
 * Maps day or night mode onto the status bar colour and icon shade through StatusBarUtils.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;

public class ThemeUtils {
    private static final int DAY_BAR = 0xff47ac36, NIGHT_BAR = 0xff11141a;

    /** Gives the screen's status bar the day or night colour. */
    public static void setNightMode(Context context, boolean night) {
        if (context instanceof Activity) {
            // Day mode asks for dark icons (light is true) and night mode for light ones; a
            // context that is not an activity is ignored.
            StatusBarUtils.setStatusBarColor((Activity) context, night ? NIGHT_BAR : DAY_BAR, !night);
        }
    }
}
