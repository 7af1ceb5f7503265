/*
 * Offers a static hook that activities can call before their onCreate; its body is empty, so a
 * call has no effect.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;

/**
 * A hook run before an activity's onCreate. Nothing needs setting up before the WeChat callback
 * screen.
 */
public class ActivityHooks {
    public static void beforeCreate(Activity activity) {
    }
}
