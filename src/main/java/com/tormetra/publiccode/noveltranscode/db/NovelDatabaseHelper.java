/*
 * Gives the novel feature one shared SQLite helper for its bookmark and novel_info tables. Each
 * getInstance call picks the database file from NovelTranscodeRegistry's current listener. A
 * helper is rebuilt whenever that listener object differs from the one it was opened for, so
 * callers should fetch it through getInstance each time rather than keep it. getDatabase hands out
 * the writable database, and both tables are created on the first open of a file.
 */
package com.tormetra.publiccode.noveltranscode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormetra.publiccode.noveltranscode.data.NovelTranscodeRegistry;

/**
 * The novel database: reader bookmarks (one per book, keyed by its catalogue URL) and the novels
 * read. It is opened where NovelTranscodeRegistry's listener says, else in private storage.
 */
public class NovelDatabaseHelper extends SQLiteOpenHelper {
    private static NovelDatabaseHelper instance;
    private static NovelTranscodeRegistry.Listener openedFor;

    private NovelDatabaseHelper(Context context, String name) {
        super(context.getApplicationContext(), name, null, 1);
    }

    public static synchronized NovelDatabaseHelper getInstance(Context context) {
        NovelTranscodeRegistry.Listener listener = NovelTranscodeRegistry.getListener();
        // The listeners are compared by identity. Setting a different listener, or clearing it,
        // makes the next call open a helper on the other file.
        if (instance == null || openedFor != listener) {
            instance = new NovelDatabaseHelper(context, listener != null ? listener.getDatabasePath() : "novel.db");
            openedFor = listener;
        }
        return instance;
    }

    /** The open database, or null when it cannot be opened. */
    public SQLiteDatabase getDatabase() {
        try {
            // Any exception while opening is printed and turned into null, so every caller has to
            // null-check the result.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, url_key TEXT UNIQUE, url TEXT, title TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE novel_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT, catalog_url TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
