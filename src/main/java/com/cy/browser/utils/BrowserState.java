/*
 * Holds two process-wide flags, which keep their last value until other code changes them, and
 * names the player backend, which is always JZMediaSystem.
 */
package com.cy.browser.utils;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;

/**
 * State of the in-page video player shared by the browser screen.
 */
public class BrowserState {
    /** The in-page player window is on screen. */
    public static boolean videoWindowShowing;
    /** The user locked the orientation; the floating play button then does nothing. */
    public static boolean orientationLocked;

    public static Class<? extends JZMediaInterface> getMediaInterface() {
        return JZMediaSystem.class;
    }
}
