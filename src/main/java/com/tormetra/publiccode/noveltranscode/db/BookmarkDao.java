/*
 * Reads and writes the novel database's bookmark and novel_info tables on the SQLiteDatabase it is
 * given; the caller opens and owns that database. Writes use CONFLICT_REPLACE, so a row clashing
 * with an existing one on a unique column replaces it rather than failing. Both reads return every
 * row sorted by time, newest first.
 */
package com.tormetra.publiccode.noveltranscode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.bean.NovelInfoEntity;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader bookmarks and read novels in the novel database. A bookmark's key is its book's catalogue
 * URL, so a book has one bookmark, moved to the latest page on each insert.
 */
public class BookmarkDao {
    private final SQLiteDatabase db;

    public BookmarkDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    public void insert(UrlEntity entity) {
        ContentValues values = new ContentValues();
        values.put("url_key", entity.getUrlKey());
        values.put("url", entity.getUrl());
        values.put("title", entity.getTitle());
        // The entity's own timestamp is ignored; each insert stamps the current time, which is why
        // a saved-again bookmark moves to the top of getBookmarks.
        values.put("time", System.currentTimeMillis());
        db.insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isBookmarked(String key) {
        Cursor cursor = db.query("bookmark", new String[]{"_id"}, "url_key = ?", new String[]{key}, null, null, null);
        try {
            // moveToFirst is true when any row matches, and the finally closes the cursor on both
            // paths.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insertBookmarks(ArrayList<UrlEntity> entities) {
        // Each entity goes through its own insert, so each is stamped with the time of its own
        // write.
        for (UrlEntity entity : entities) {
            insert(entity);
        }
    }

    /** All bookmarks, newest first. */
    public ArrayList<UrlEntity> getBookmarks() {
        ArrayList<UrlEntity> list = new ArrayList<>();
        Cursor cursor = db.query("bookmark", new String[]{"url_key", "url", "title", "time"}, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setUrlKey(cursor.getString(0));
                entity.setUrl(cursor.getString(1));
                entity.setTitle(cursor.getString(2));
                entity.setTimestamp(cursor.getLong(3));
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insertNovelInfos(List<NovelInfoEntity> infos) {
        for (NovelInfoEntity info : infos) {
            ContentValues values = new ContentValues();
            values.put("url", info.getUrl());
            values.put("title", info.getTitle());
            values.put("catalog_url", info.getCatalogUrl());
            values.put("time", info.getTimestamp());
            // Unlike insert, this keeps the entity's own timestamp, so the stored order follows
            // the callers' times, not the write time.
            db.insertWithOnConflict("novel_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public List<NovelInfoEntity> getNovelInfos() {
        List<NovelInfoEntity> list = new ArrayList<>();
        Cursor cursor = db.query("novel_info", new String[]{"url", "title", "catalog_url", "time"}, null, null, null, null, "time DESC");
        try {
            // Columns are read by index in the order the query lists them: url, title,
            // catalog_url, time.
            while (cursor.moveToNext()) {
                NovelInfoEntity info = new NovelInfoEntity();
                info.setUrl(cursor.getString(0));
                info.setTitle(cursor.getString(1));
                info.setCatalogUrl(cursor.getString(2));
                info.setTimestamp(cursor.getLong(3));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
