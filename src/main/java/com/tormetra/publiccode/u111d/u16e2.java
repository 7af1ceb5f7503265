package com.tormetra.publiccode.u111d;

import android.app.Activity;

/**
 * Obfuscated name, kept as WXEntryActivity calls it: a hook run before an activity's onCreate.
 * Nothing needs setting up before the WeChat callback screen.
 */
public class u16e2 {
    public static void ṵ(Activity activity) {
    }
}
