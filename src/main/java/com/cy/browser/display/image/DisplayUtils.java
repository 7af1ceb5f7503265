/*
 * Converts sp and dp values to pixels using the application's current display metrics, adding 0.5
 * before truncating so the result is rounded.
 */
package com.cy.browser.display.image;

import android.util.DisplayMetrics;

import com.cy.browser.BrowserApplication;

/**
 * 分辨率相关的工具类
 */

public class DisplayUtils {
    public static int sp2px(int sp) {
        float density = getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return BrowserApplication.getInstance().getResources().getDisplayMetrics();
    }
    public static int dp2px(int dp){
        float density = getDisplayMetrics().density;
        // The sign-matched 0.5 rounds half away from zero. At density 2.75, 3 dp gives 8 and -3 dp
        // gives -8.
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

}
