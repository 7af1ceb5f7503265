/*
 * Builds the shared-storage path of browser.db from AppConfig's root and folder plus the package
 * name. init makes the parent folder of that path, and isReady checks whether the file is there
 * yet.
 */
package com.cy.browser.db;

import android.content.Context;

import com.cy.browser.utils.AppConfig;

import java.io.File;

/**
 * Places the site database in the app folder on shared storage (see DatabaseHelper.setInitializer).
 */
public class AppInitializer {
    private final String packageName;

    public AppInitializer(Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * Creates the folder that holds the database.
     */
    public static void init(Context context) {
        // Only the folder is made here; the database file appears when SQLite first opens this
        // path.
        new File(new AppInitializer(context).getDatabasePath()).getParentFile().mkdirs();
    }

    /**
     * True once the database file exists in the app folder.
     */
    public boolean isReady() {
        return new File(getDatabasePath()).exists();
    }

    public String getDatabasePath() {
        // For package p, the path ends in appFolder, p and browser.db, joined by the platform
        // separator.
        return AppConfig.storageRoot + AppConfig.appFolder + File.separator + packageName
                + File.separator + "browser.db";
    }
}
