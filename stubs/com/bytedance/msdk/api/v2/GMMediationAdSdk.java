// Stand-in for ByteDance GroMore's GMMediationAdSdk: no config server, so the config is ready on initialize.
package com.bytedance.msdk.api.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stubs.PlainAd;

public class GMMediationAdSdk {
    private static boolean configLoaded;
    private static final List<GMSettingConfigCallback> waiting = new ArrayList<>();

    public static void initialize(Context context, GMAdConfig config) {
        configLoaded = true;
        for (GMSettingConfigCallback callback : waiting) {
            PlainAd.post(callback::configLoad);
        }
        waiting.clear();
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        if (configLoaded) {
            PlainAd.post(callback::configLoad);
        } else {
            waiting.add(callback);
        }
    }
}
