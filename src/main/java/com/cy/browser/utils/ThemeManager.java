/*
 * Lazily adds a full-window View that is neither clickable nor focusable to the activity's decor
 * view, then colors it. Night mode shows the mask in translucent black and day mode hides it.
 * getMask() brings the mask to the front on every use, so views added to the decor later do not
 * cover it.
 */
package com.cy.browser.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dims the whole window with a black mask in night mode; the mask's alpha follows the night
 * brightness level (0..153) the brightness dialog stores.
 */
public class ThemeManager {
    private final Activity activity;
    private View maskView;

    public ThemeManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * color is "#AARRGGBB".
     */
    public void setMaskColor(String color) {
        getMask().setBackgroundColor(Color.parseColor(color));
    }

    public void applyDayTheme() {
        getMask().setVisibility(View.GONE);
    }

    public void applyNightTheme() {
        int level = ConfigPrefs.getNightBrightness(activity);
        // The alpha is 153 - level + 16, written in hex: level 0 gives 169 ("#a9000000", the
        // darkest), and level 153 gives 16 ("#10000000"). Over that range the alpha always has two
        // hex digits.
        setMaskColor("#" + Integer.toHexString(153 - level + 0x10) + "000000");
        getMask().setVisibility(View.VISIBLE);
    }

    private View getMask() {
        if (maskView == null) {
            maskView = new View(activity);
            maskView.setClickable(false);
            maskView.setFocusable(false);
            maskView.setVisibility(View.GONE);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        maskView.bringToFront();
        return maskView;
    }
}
