/*
 * Hands out the Pangle SDK's ad manager only after a static flag is set by init, so code running
 * before consent gets null instead of touching the SDK.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the Pangle ad manager. It is handed out only after init, which runs once the user has
 * given consent (BrowserApplication.initAdSdk).
 */
public class AdManagerProvider {
    private static boolean initialized;

    public static void init(Context context) {
        // Only the flag is set here; the context is not used.
        initialized = true;
    }

    /** The Pangle ad manager, or null before init. */
    public static TTAdManager getAdManager() {
        return initialized ? TTAdSdk.getAdManager() : null;
    }
}
