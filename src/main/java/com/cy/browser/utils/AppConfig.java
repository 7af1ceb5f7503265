/*
 * Holds mutable static settings shared across the process: screen size, storage folders, the
 * server's base URL, paging and launch flags, and a few small URL tests. Each path field is built
 * once, when the class is first loaded, from the fields above it. Reassigning appFolder or
 * storageRoot later does not change the paths already derived from them.
 */
package com.cy.browser.utils;

import android.os.Environment;

import java.io.File;

/**
 * Process-wide paths and flags. Paths end with a separator; storageRoot is the shared storage
 * root, appFolder the app's folder under it, currentStoragePath the folder files go to now.
 */
public class AppConfig {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Read once at class load; if shared storage changes later, this value does not follow.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory() + File.separator;
    public static String appFolder = "CyBrowser";
    public static String apkFolder = "apk";
    /** The app's folder under a removable card root (BrowserApplication.removableCardFolder). */
    public static String dataSuffix = appFolder + File.separator;
    /** Where downloaded APKs are under a removable card root. */
    public static String fallbackFolder = dataSuffix + apkFolder + File.separator;
    public static String currentStoragePath = storageRoot + appFolder + File.separator;
    /**
     * Starts equal to currentStoragePath but as a separate value, so a later change to
     * currentStoragePath does not move the cache folder.
     */
    public static String cacheDirPath = currentStoragePath;
    public static String packageName = "";
    /** Folder name used under the app's private files before storage is granted. */
    public static String defaultPackageName = "packagename";

    /**
     * Built from the compiled-in default domain, not from the "validdomain" setting that
     * DomainConfig resolves at run time.
     */
    public static String baseUrl = DomainConfig.validDomains[0] + "/site.aspx?siteid=";
    public static String aboutPageId = "index";

    public static boolean splashShown;
    public static boolean canLoadUrl = true;
    public static int currentPage;
    public static int pageCount;
    public static long lastCheckTime;

    /**
     * True for pages of the game site (settings "gamedomain").
     */
    public static boolean isGameUrl(String url) {
        return url != null && url.contains(com.cy.browser.settings.ConfigPrefs.getInstance().getGameDomain());
    }

    /**
     * Only web pages are kept in the history.
     */
    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isPromoDisabled() {
        return false;
    }

    public static boolean isReplaceUrlEnabled() {
        return true;
    }

    /**
     * The start page's "数码" (digital products) tile: a search for it, as the weather and
     * calendar tiles do.
     */
    public static String getDigitalUrl() {
        // The search term is appended as-is to the search URL, without URL encoding.
        return com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(com.cy.browser.BrowserApplication.appContext) + "数码";
    }
}
