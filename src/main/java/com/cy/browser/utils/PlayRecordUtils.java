/*
 * Appends one row of type, url and current time to the play_record table.
 */
package com.cy.browser.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cy.browser.webViewVideo.db.VideoDbHelper;

/**
 * Records what was played (type 1 = a video on the page url) in the video store.
 */
public class PlayRecordUtils {

    public static void addRecord(Context context, int type, String url) {
        SQLiteDatabase db = VideoDbHelper.getInstance().getDatabase();
        // With no open database, the record is dropped silently.
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("url", url);
        // Milliseconds since the epoch; insert's returned row id, -1 on failure, is ignored.
        values.put("time", System.currentTimeMillis());
        db.insert("play_record", null, values);
    }
}
