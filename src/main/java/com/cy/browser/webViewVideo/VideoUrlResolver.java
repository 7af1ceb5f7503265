/*
 * Reads and writes the "video" table through a SQLiteDatabase handed in by the caller. resolve
 * looks a page URL up and falls back to the URL itself, and save upserts the pair with a
 * timestamp.
 */
package com.cy.browser.webViewVideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Maps a page URL to the video URL last played on it (table "video" of VideoDbHelper).
 */
public class VideoUrlResolver {

    /**
     * Null is allowed. In that case resolve returns the page URL unchanged and save does nothing.
     */
    private final SQLiteDatabase db;

    public VideoUrlResolver(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    /** The video URL recorded for the page, or the page URL itself when none is recorded. */
    public String resolve(String pageUrl) {
        if (db == null || pageUrl == null) {
            return pageUrl;
        }
        // page_url is the table's primary key, so at most one row matches. Try-with-resources
        // closes the cursor on every path, including the early return.
        try (Cursor c = db.query("video", new String[]{"video_url"}, "page_url=?",
                new String[]{pageUrl}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
        }
        return pageUrl;
    }

    public void save(String pageUrl, String videoUrl) {
        if (db == null || pageUrl == null || videoUrl == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("page_url", pageUrl);
        values.put("video_url", videoUrl);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE swaps out an existing row with the same page_url, so saving a page
        // again overwrites its video URL and refreshes time.
        db.insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
