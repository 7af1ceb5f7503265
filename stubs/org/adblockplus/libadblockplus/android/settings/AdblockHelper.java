// Stand-in for Adblock Plus's AdblockHelper: the app-wide holder of the engine provider.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import java.io.File;
import java.util.Map;

public class AdblockHelper {
    private static final AdblockHelper INSTANCE = new AdblockHelper();
    private AdblockEngineProvider provider;

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public boolean isInit() {
        return provider != null;
    }

    /** The engine reads basePath/patterns.ini. */
    public AdblockHelper init(Context context, String basePath, String preferenceName) {
        // The library's helper uses the context and preferenceName to build the engine and keep
        // its settings; this stub ignores both.
        provider = new AdblockEngineProvider(new File(basePath, "patterns.ini"));
        return this;
    }

    /** Nothing to preload: the filters come from patterns.ini. */
    public AdblockHelper preloadSubscriptions(String preferenceName, Map<String, Integer> urlToResourceIdMap) {
        return this;
    }

    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        provider.addEngineCreatedListener(listener);
        return this;
    }

    public AdblockHelper addEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
        provider.addEngineDisposedListener(listener);
        return this;
    }

    public AdblockHelper setDisabledByDefault() {
        provider.setDisabledByDefault();
        return this;
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }

    public static void deinit() {
        if (INSTANCE.provider != null) {
            INSTANCE.provider.release();
            INSTANCE.provider = null;
        }
    }
}
