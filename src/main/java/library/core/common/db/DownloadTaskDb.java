/*
 * Wraps an open SQLiteDatabase from the caller (the context argument is not kept) and maps two
 * tables to entity objects. File download rows are written whole by insert, in part by
 * updateProgress and the shared update, and read back through the generic read helper. Video task
 * rows go through values and getVideoTasks. Every write is keyed by url, which the tables make
 * unique, so inserting the same URL again replaces the row. Each reader closes its cursor.
 */
package library.core.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.entity.FileDownLogEntity;
import com.tc.lib.entity.FileDownloadedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the download store: file downloads (one row per URL) and video tasks.
 */
public class DownloadTaskDb {
    private final SQLiteDatabase db;

    public DownloadTaskDb(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    // ---- file downloads ----

    /** Adds the download, or replaces the row of its URL. */
    public void insert(DownloadEntity entity) {
        ContentValues v = new ContentValues();
        v.put("url", entity.Url);
        v.put("file_name", entity.FileName);
        v.put("file_path", entity.FilePath);
        v.put("connect_type", entity.connectType);
        v.put("download_type", entity.downloadType);
        v.put("if_pause", entity.ifPause);
        v.put("state", entity.state);
        v.put("total_size", entity.totalSize);
        v.put("download_size", entity.downloadSize);
        v.put("create_time", entity.createTime);
        // CONFLICT_REPLACE deletes the row with the same url and inserts a new one, so _id changes
        // and every column comes from the entity.
        db.insertWithOnConflict("file_download", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * type 3: the downloads not finished yet; any other type: all. Newest first.
     */
    public ArrayList<DownloadEntity> getEntities(int type) {
        ArrayList<DownloadEntity> list = new ArrayList<>();
        // Type 3 filters in SQL on state not equal to FINISHED. Any other value, including the 0
        // that getDownloadedFiles passes, reads every row. create_time DESC puts the latest first.
        Cursor c = type == 3
                ? db.query("file_download", null, "state<>?", new String[]{String.valueOf(DownloadEntity.FINISHED)}, null, null, "create_time DESC")
                : db.query("file_download", null, null, null, null, null, "create_time DESC");
        while (c.moveToNext()) {
            // The entity is built from the url, then read fills the remaining columns.
            list.add(read(c, new DownloadEntity(c.getString(c.getColumnIndex("url")))));
        }
        c.close();
        return list;
    }

    /** Sets ifPause, and the connect type when wifi is known (true: 0, false: 1). */
    public void updateTaskState(int ifPause, String url, Boolean wifi) {
        update("file_download", ifPause, url, wifi);
    }

    /** What the service saw while downloading: state, sizes and file. */
    public void updateProgress(DownloadEntity entity) {
        // Leaves url, ifPause, the connect and download types and create_time unchanged. A url
        // with no row updates nothing.
        ContentValues v = new ContentValues();
        v.put("state", entity.state);
        v.put("file_name", entity.FileName);
        v.put("file_path", entity.FilePath);
        v.put("total_size", entity.totalSize);
        v.put("download_size", entity.downloadSize);
        db.update("file_download", v, "url=?", new String[]{entity.Url});
    }

    public void insertDownloadLogs(List<FileDownLogEntity> logs) {
        // Each log goes through insert as a DownloadEntity, so a log for an existing url replaces
        // that row.
        for (FileDownLogEntity log : logs) {
            insert(log);
        }
    }

    public List<FileDownLogEntity> getDownloadLogs() {
        List<FileDownLogEntity> list = new ArrayList<>();
        // Reads the same rows in the same order as getEntities(0), but into log entities.
        Cursor c = db.query("file_download", null, null, null, null, null, "create_time DESC");
        while (c.moveToNext()) {
            list.add(read(c, new FileDownLogEntity(c.getString(c.getColumnIndex("url")))));
        }
        c.close();
        return list;
    }

    /** Records the files as finished downloads. */
    public void insertDownloadedFiles(ArrayList<FileDownloadedEntity> files) {
        for (FileDownloadedEntity file : files) {
            // The other fields keep the new entity's starting values, and replacing by url drops
            // the earlier row's values.
            DownloadEntity entity = new DownloadEntity(file.getUrl());
            entity.FileName = file.getFilename();
            entity.FilePath = file.getPath();
            entity.state = DownloadEntity.FINISHED;
            entity.totalSize = file.getSize();
            entity.downloadSize = file.getSize();
            insert(entity);
        }
    }

    public ArrayList<FileDownloadedEntity> getDownloadedFiles() {
        ArrayList<FileDownloadedEntity> list = new ArrayList<>();
        // Filters in Java rather than SQL and keeps the newest-first order.
        for (DownloadEntity e : getEntities(0)) {
            if (e.state == DownloadEntity.FINISHED) {
                list.add(new FileDownloadedEntity(e.Url, e.FileName, e.FilePath, e.totalSize));
            }
        }
        return list;
    }

    /**
     * Generic so that DownloadEntity and FileDownLogEntity readers share one column mapping. It
     * fills the passed object and returns it. url is not read here, since callers pass it to the
     * constructor.
     */
    private <T extends DownloadEntity> T read(Cursor c, T e) {
        e.FileName = c.getString(c.getColumnIndex("file_name"));
        e.FilePath = c.getString(c.getColumnIndex("file_path"));
        e.connectType = c.getInt(c.getColumnIndex("connect_type"));
        e.downloadType = c.getInt(c.getColumnIndex("download_type"));
        e.ifPause = c.getInt(c.getColumnIndex("if_pause"));
        e.state = c.getInt(c.getColumnIndex("state"));
        e.totalSize = c.getLong(c.getColumnIndex("total_size"));
        e.downloadSize = c.getLong(c.getColumnIndex("download_size"));
        e.createTime = c.getLong(c.getColumnIndex("create_time"));
        return e;
    }

    // ---- video tasks ----

    /** Adds the task, or replaces the row of its URL. */
    public void insertTask(VideoTaskItem item) {
        // values holds only the columns updateTask may change. url and video_type are added on
        // insert alone, so updateTask never changes them.
        ContentValues v = values(item);
        v.put("url", item.getUrl());
        v.put("video_type", item.getVideoType());
        db.insertWithOnConflict("video_task", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertVideoTasks(ArrayList<VideoTaskItem> items) {
        for (VideoTaskItem item : items) {
            insertTask(item);
        }
    }

    public void updateTask(VideoTaskItem item) {
        // Matches by url, so a task that was never inserted is not created.
        db.update("video_task", values(item), "url=?", new String[]{item.getUrl()});
    }

    /** The task's state, or -2 when there is no task for the URL. */
    public int getTaskState(String url) {
        Cursor c = db.query("video_task", new String[]{"task_state"}, "url=?", new String[]{url}, null, null, null);
        try {
            // -2 lets callers tell an unknown URL apart from any stored state. With a unique url,
            // at most one row can match.
            return c.moveToFirst() ? c.getInt(0) : -2;
        } finally {
            c.close();
        }
    }

    /** Like updateTaskState, for a video task. */
    public void updateVideoState(int ifPause, String url, Boolean wifi) {
        update("video_task", ifPause, url, wifi);
    }

    /** All video tasks, oldest first. */
    public ArrayList<VideoTaskItem> getVideoTasks() {
        ArrayList<VideoTaskItem> list = new ArrayList<>();
        // Sorting by _id gives insertion order. A task re-inserted by replace gets a new _id and
        // moves to the end.
        Cursor c = db.query("video_task", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            VideoTaskItem item = new VideoTaskItem(c.getString(c.getColumnIndex("url")), c.getInt(c.getColumnIndex("video_type")));
            item.setFileName(c.getString(c.getColumnIndex("file_name")));
            item.setFilePath(c.getString(c.getColumnIndex("file_path")));
            item.setFullScreenOrientation(c.getInt(c.getColumnIndex("orientation")));
            item.setConnectType(c.getInt(c.getColumnIndex("connect_type")));
            item.setTaskState(c.getInt(c.getColumnIndex("task_state")));
            item.setIfPause(c.getInt(c.getColumnIndex("if_pause")));
            item.setPercent(c.getFloat(c.getColumnIndex("percent")));
            item.setDownloadSize(c.getLong(c.getColumnIndex("download_size")));
            item.setTotalSize(c.getLong(c.getColumnIndex("total_size")));
            list.add(item);
        }
        c.close();
        return list;
    }

    private ContentValues values(VideoTaskItem item) {
        ContentValues v = new ContentValues();
        v.put("file_name", item.getFileName());
        v.put("file_path", item.getFilePath());
        v.put("orientation", item.getFullScreenOrientation());
        v.put("connect_type", item.getConnectType());
        v.put("task_state", item.getTaskState());
        v.put("if_pause", item.getIfPause());
        v.put("percent", item.getPercent());
        v.put("download_size", item.getDownloadSize());
        v.put("total_size", item.getTotalSize());
        return v;
    }

    /**
     * Shared by updateTaskState and updateVideoState. A null wifi leaves connect_type as it was in
     * the row.
     */
    private void update(String table, int ifPause, String url, Boolean wifi) {
        ContentValues v = new ContentValues();
        v.put("if_pause", ifPause);
        if (wifi != null) {
            v.put("connect_type", wifi ? 0 : 1);
        }
        db.update(table, v, "url=?", new String[]{url});
    }
}
