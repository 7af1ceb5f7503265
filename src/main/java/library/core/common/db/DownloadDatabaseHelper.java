/*
 * Chooses the database file from the registered PathProvider and keeps one helper per path,
 * replacing it when the path changes. getDatabase opens the database writable and turns failures
 * into null. onCreate makes the two tables, each with a unique url column, so DownloadTaskDb can
 * replace rows by URL.
 */
package library.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;

import library.core.common.config.PathConfigManager;
import library.core.common.config.PathProvider;

/**
 * The download store (file downloads and video tasks). It lives in the app's private storage until
 * the PathProvider names a root; from then on in root/packageName/download.db.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static DownloadDatabaseHelper instance;
    private final String path;

    private DownloadDatabaseHelper(Context context, String path) {
        super(context, path, null, 1);
        this.path = path;
    }

    /**
     * A new helper is opened when the path changed; DAOs made before keep the old database.
     */
    public static synchronized DownloadDatabaseHelper getInstance(Context context) {
        String path = "download.db";
        PathProvider provider = PathConfigManager.getInstance().getPathProvider();
        // A null provider or an empty root keeps the bare name, which SQLiteOpenHelper places in
        // the app's database folder. For example, root "/sdcard/" and package "a.b" give
        // "/sdcard/a.b/download.db".
        if (provider != null && !TextUtils.isEmpty(provider.getRootPath())) {
            path = provider.getRootPath() + provider.getPackageName() + File.separator + path;
            // The package folder is made first because SQLite does not create missing directories.
            new File(path).getParentFile().mkdirs();
        }
        // The application context is used so the static instance does not hold an activity.
        if (instance == null || !instance.path.equals(path)) {
            instance = new DownloadDatabaseHelper(context.getApplicationContext(), path);
        }
        return instance;
    }

    /**
     * Null when the database cannot be opened, e.g. storage missing or full.
     */
    public SQLiteDatabase getDatabase() {
        try {
            // Each call asks for the writable database again, and SQLiteOpenHelper reuses it once
            // it is open.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE file_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, file_name TEXT,"
                + " file_path TEXT, connect_type INTEGER, download_type INTEGER, if_pause INTEGER, state INTEGER,"
                + " total_size INTEGER, download_size INTEGER, create_time INTEGER)");
        db.execSQL("CREATE TABLE video_task (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, video_type INTEGER,"
                + " file_name TEXT, file_path TEXT, orientation INTEGER, connect_type INTEGER, task_state INTEGER,"
                + " if_pause INTEGER, percent REAL, download_size INTEGER, total_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
