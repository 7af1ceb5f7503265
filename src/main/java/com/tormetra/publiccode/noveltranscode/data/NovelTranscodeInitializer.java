/*
 * Supplies NovelTranscodeRegistry with the novel database's path and creates the folder that holds
 * it.
 */
package com.tormetra.publiccode.noveltranscode.data;

import android.content.Context;

import com.cy.browser.utils.AppConfig;

import java.io.File;

/**
 * Places the novel database beside the site database, in the app folder on shared storage.
 */
public class NovelTranscodeInitializer implements NovelTranscodeRegistry.Listener {
    private final Context context;

    public NovelTranscodeInitializer(Context context) {
        this.context = context;
    }

    /** Creates the folder that holds the database. */
    public static void init(Context context) {
        // Builds a throwaway instance only to compute the path, then creates every missing parent
        // folder; an existing folder is left as it is.
        new File(new NovelTranscodeInitializer(context).getDatabasePath()).getParentFile().mkdirs();
    }

    @Override
    public String getDatabasePath() {
        // For example storageRoot + appFolder + "/" + package name + "/novel.db", so each app
        // package gets its own folder.
        return AppConfig.storageRoot + AppConfig.appFolder + File.separator + context.getPackageName()
                + File.separator + "novel.db";
    }
}
