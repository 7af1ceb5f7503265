/*
 * Keeps one SQLiteOpenHelper for the app at a time, built lazily by getInstance on the application
 * context. The name is the relative "browser.db" in the app's private database folder until
 * setInitializer supplies an absolute path. setInitializer only drops the cached helper, so the
 * next getInstance opens the new file and its onCreate builds fresh tables there. Schema version 1
 * creates seven tables and has no upgrade steps.
 */
package com.cy.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cy.browser.BrowserApplication;

/**
 * The site, history, script and suggestion database. It lives in the app's private storage until
 * an AppInitializer is set (storage granted); from then on it is opened in the app folder.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Cached helper; rebuilt on the next getInstance after setInitializer clears it.
     */
    private static DatabaseHelper instance;
    /**
     * When set, it supplies the absolute database path; when null, the private default name is
     * used.
     */
    private static AppInitializer initializer;

    private DatabaseHelper(Context context, String name) {
        // Version 1 with the default cursor factory; onCreate runs the first time a given file is
        // opened.
        super(context, name, null, 1);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(BrowserApplication.getInstance(),
                    initializer != null ? initializer.getDatabasePath() : "browser.db");
        }
        return instance;
    }

    /**
     * The next getInstance opens the database at the initializer's path. The old helper is not
     * closed, since DAOs made before may still use it.
     */
    public static synchronized void setInitializer(AppInitializer appInitializer) {
        initializer = appInitializer;
        instance = null;
    }

    /**
     * Null when the database cannot be opened, e.g. storage missing or full.
     */
    public SQLiteDatabase getDatabase() {
        try {
            // The file is opened, and onCreate run, lazily here rather than in the constructor, so
            // every caller must handle a null result.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // idx holds a site's grid place; PageDao reads sites ordered by idx and then _id.
        db.execSQL("CREATE TABLE sites (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, sitekey TEXT, image TEXT, idx INTEGER, type INTEGER, siteid INTEGER)");
        db.execSQL("CREATE TABLE urls (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, timestamp INTEGER, type INTEGER, weight INTEGER, orderby INTEGER)");
        db.execSQL("CREATE TABLE positions (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, img TEXT, position INTEGER, siteid INTEGER)");
        db.execSQL("CREATE TABLE scripts (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, domain TEXT, jshtml TEXT, switchtype INTEGER)");
        db.execSQL("CREATE TABLE modify_queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE pending_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE name_sug (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
    }

    /**
     * Empty: with the version fixed at 1, this is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
