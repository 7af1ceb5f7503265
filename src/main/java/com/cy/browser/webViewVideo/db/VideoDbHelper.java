/*
 * Opens the SQLite file video.db at schema version 1 through a single process-wide helper built on
 * the application context. It creates both tables the first time the file is opened.
 */
package com.cy.browser.webViewVideo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cy.browser.BrowserApplication;

/**
 * The video store: which video URL a page played (video) and the play records (play_record).
 */
public class VideoDbHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one helper.
     */
    private static VideoDbHelper instance;

    private VideoDbHelper(Context context) {
        super(context, "video.db", null, 1);
    }

    public static synchronized VideoDbHelper getInstance() {
        if (instance == null) {
            instance = new VideoDbHelper(BrowserApplication.appContext);
        }
        return instance;
    }

    /** Null when the database cannot be opened. */
    public SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            // The failure is only printed, so every caller of getDatabase must cope with a null
            // result.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making page_url the primary key is what lets VideoUrlResolver.save overwrite by page
        // with CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE video (page_url TEXT PRIMARY KEY, video_url TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE play_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, url TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
