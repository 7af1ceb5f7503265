package com.tormetra.publiccode.noveltranscode;

import android.app.Activity;

import com.tormetra.publiccode.noveltranscode.db.NovelDatabaseHelper;

/**
 * Starts the reader mode with the browser: no page is in reader mode yet, and the novel database
 * (bookmarks, read novels) is opened.
 */
public class NovelTranscodeManager {

    public static void init(Activity activity) {
        NovelTranscodeConfig.enabled = false;
        NovelTranscodeConfig.transcodeEnabled = false;
        NovelTranscodeConfig.readMode = false;
        NovelTranscodeConfig.readerOpen = false;
        NovelDatabaseHelper.getInstance(activity).getDatabase();
    }
}
