/*
 * Stores one Config in a static field; each setConfig replaces it, and it is null until the first
 * call.
 */
package com.tormetra.publiccode.config;

/**
 * The library's settings, set by the app once storage is known.
 */
public class PublicCodeRegistry {
    private static PublicCodeConfigFactory.Config config;

    public static void setConfig(PublicCodeConfigFactory.Config newConfig) {
        config = newConfig;
    }
}
