/*
 * Holds two shared path values: one fixed at class load and one set at runtime.
 */
package com.tormetra.publiccode.util;

import com.cy.browser.utils.AppConfig;

/**
 * Where the library keeps its files: CACHE_FOLDER is the app folder's name inside the app's
 * private files, cacheRoot the app folder on shared storage once storage is granted.
 */
public class CacheDirs {
    public static final String CACHE_FOLDER = AppConfig.appFolder;
    /**
     * Starts as "" and is assigned elsewhere at runtime, so code that reads it early gets the
     * empty string.
     */
    public static String cacheRoot = "";
}
