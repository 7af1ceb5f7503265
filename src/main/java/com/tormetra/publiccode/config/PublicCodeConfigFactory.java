/*
 * Builds the library's Config, choosing its root folder by whether shared storage may be used.
 */
package com.tormetra.publiccode.config;

import android.content.Context;

import com.tormetra.publiccode.util.CacheDirs;

import java.io.File;

public class PublicCodeConfigFactory {

    /** Where the library keeps its files. */
    public static class Config {
        public final String rootPath;

        Config(String rootPath) {
            this.rootPath = rootPath;
        }
    }

    /** sharedStorage: storage is granted, so the files go to CacheDirs.cacheRoot, else to the private files. */
    public static Config create(Context context, boolean sharedStorage) {
        // The private path gets a trailing separator, so rootPath ends in one here; the
        // package-private constructor leaves create as the only way to build a Config.
        return new Config(sharedStorage ? CacheDirs.cacheRoot : context.getFilesDir() + File.separator);
    }
}
