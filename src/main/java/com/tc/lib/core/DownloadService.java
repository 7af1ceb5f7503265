/*
 * Runs each download on its own thread, with three URL-keyed collections shared between the main
 * thread and those threads: tasks holds the entity per URL, running marks URLs with a live thread,
 * and pausing carries a pause request to that thread. start claims the URL in running, and
 * download streams the body to the file, checking pausing after every block, then sets the final
 * state and releases the URL. changed saves progress to the store when there is one and broadcasts
 * the entity. When the last thread ends, the service leaves the foreground and stops itself.
 */
package com.tc.lib.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cy.browser.utils.AppConfig;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import library.core.common.db.DownloadDatabaseHelper;
import library.core.common.db.DownloadTaskDb;

/**
 * Downloads files into AppConfig.currentStoragePath/apk/, one thread per file, and keeps each
 * task's state and progress in the download store. A paused task goes on from its last byte when
 * the server answers a Range request. It tells of every change with the broadcast
 * "cy.browser.core.controller.sendbroadrefreshui" (type 4, "entity"), and of a finished or failed
 * file with the local broadcast "MY_NEW_LIFEFORM" (filename, filepath, filetype 1 finished, 2 failed).
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "download";
    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Keyed by URL; in the code shown entries are added or replaced and never removed.
     */
    private final Map<String, DownloadEntity> tasks = new ConcurrentHashMap<>();
    /**
     * Adding to this set is how start claims a URL, so each URL has at most one transfer thread.
     */
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Set<String> pausing = ConcurrentHashMap.newKeySet();
    private DownloadTaskDb store;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service goes foreground with a low-importance notification on
        // its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载").build());
        }
        // Started with nothing to download, it leaves the foreground and stops at once; bound
        // clients keep it alive.
        if (running.isEmpty()) {
            stopSelfWhenIdle();
        }
        return START_NOT_STICKY;
    }

    /** Saves the task and starts it; a URL that is downloading already goes on as it is. */
    public void addDownload(DownloadEntity entity, Context context) {
        // While the URL is downloading, the running entity stays and the given one is neither
        // stored nor saved.
        if (!running.contains(entity.Url)) {
            tasks.put(entity.Url, entity);
            DownloadTaskDb db = getStore();
            if (db != null) {
                db.insert(entity);
            }
        }
        start(tasks.get(entity.Url));
    }

    public boolean isDownloading() {
        return !running.isEmpty();
    }

    /** True when this service was given the URL since it started. */
    public boolean isExist(DownloadEntity entity) {
        return tasks.containsKey(entity.Url);
    }

    public void resumeTask(DownloadEntity entity, Context context) {
        if (!running.contains(entity.Url)) {
            tasks.put(entity.Url, entity);
        }
        start(tasks.get(entity.Url));
    }

    /** Stops the transfer after its current block; ifPause is the caller's to set. */
    public void pauseTask(DownloadEntity entity, Context context) {
        // A running transfer only gets a request, which its thread acts on after the current
        // block; an idle one is marked paused at once unless finished.
        if (running.contains(entity.Url)) {
            pausing.add(entity.Url);
        } else if (entity.state != DownloadEntity.FINISHED) {
            entity.state = DownloadEntity.PAUSED;
            changed(entity);
        }
    }

    /** The store moved (storage granted or removed): opens it again and writes the tasks into it. */
    public void refreshTasks() {
        synchronized (this) {
            // Cleared under the same lock as getStore, so the next getStore opens the database
            // again.
            store = null;
        }
        DownloadTaskDb db = getStore();
        if (db != null) {
            for (DownloadEntity entity : tasks.values()) {
                db.insert(entity);
            }
        }
    }

    /**
     * Synchronized because download threads and the main thread both call it; returns null while
     * the database cannot be opened.
     */
    private synchronized DownloadTaskDb getStore() {
        if (store == null) {
            SQLiteDatabase db = DownloadDatabaseHelper.getInstance(this).getDatabase();
            if (db != null) {
                store = new DownloadTaskDb(db, this);
            }
        }
        return store;
    }

    private void start(final DownloadEntity entity) {
        // add returns false when the URL is already claimed, so a second start while downloading
        // does nothing.
        if (!running.add(entity.Url)) {
            return;
        }
        // A pause request left from an earlier transfer would otherwise stop this one after its
        // first block.
        pausing.remove(entity.Url);
        if (entity.state == DownloadEntity.FINISHED) {
            // Downloaded again: from the first byte.
            entity.downloadSize = 0;
        }
        entity.state = DownloadEntity.WAITING;
        changed(entity);
        new Thread(() -> download(entity), "file-download").start();
    }

    private void download(DownloadEntity entity) {
        boolean paused = false;
        try {
            File dir = new File(AppConfig.currentStoragePath + AppConfig.apkFolder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            if (TextUtils.isEmpty(entity.FileName)) {
                entity.FileName = URLUtil.guessFileName(entity.Url, null, null);
            }
            File file = new File(dir, entity.FileName);
            entity.FilePath = file.getPath();
            // Only a task that wrote bytes before goes on from where its file ends.
            long have = entity.downloadSize > 0 && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(entity.Url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // Any non-206 success means the server sent the whole file, so writing starts at byte
            // 0 and the file is truncated.
            if (code != 206) {
                have = 0;
            }
            long length = -1;
            try {
                // A missing or bad Content-Length makes parseLong throw, leaving -1 for an unknown
                // total.
                length = Long.parseLong(conn.getHeaderField("Content-Length"));
            } catch (Exception ignored) {
            }
            // Total counts bytes already on disk: have 1000 and length 4000 give 5000.
            entity.totalSize = length < 0 ? -1 : have + length;
            entity.downloadSize = have;
            entity.state = DownloadEntity.DOWNLOADING;
            changed(entity);
            long lastReport = System.currentTimeMillis();
            // Appends only when going on from have; otherwise the file is truncated.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    entity.downloadSize += n;
                    // The block is written and counted before the pause check, so downloadSize
                    // always matches the file length for the next Range.
                    if (pausing.contains(entity.Url)) {
                        paused = true;
                        break;
                    }
                    // Progress goes out at most every 500 ms; the final state is sent after the
                    // loop.
                    if (System.currentTimeMillis() - lastReport > 500) {
                        lastReport = System.currentTimeMillis();
                        changed(entity);
                    }
                }
            } finally {
                conn.disconnect();
            }
            if (paused) {
                entity.state = DownloadEntity.PAUSED;
            } else {
                entity.state = DownloadEntity.FINISHED;
                // Also fixes the total when the length was unknown.
                entity.totalSize = entity.downloadSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            entity.state = DownloadEntity.FAILED;
        }
        // The URL is released before the last broadcast, so a receiver can start the task again
        // right away.
        running.remove(entity.Url);
        pausing.remove(entity.Url);
        changed(entity);
        // Paused tasks get only the refresh broadcast.
        if (entity.state == DownloadEntity.FINISHED || entity.state == DownloadEntity.FAILED) {
            Intent intent = new Intent("MY_NEW_LIFEFORM");
            intent.putExtra("filename", entity.FileName);
            intent.putExtra("filepath", entity.FilePath);
            intent.putExtra("filetype", entity.state == DownloadEntity.FINISHED ? 1 : 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if (running.isEmpty()) {
            stopSelfWhenIdle();
        }
    }

    /** Saves the task's state and progress and tells the screens. */
    private void changed(DownloadEntity entity) {
        // Without a store the change is only broadcast.
        DownloadTaskDb db = getStore();
        if (db != null) {
            db.updateProgress(entity);
        }
        Intent intent = new Intent("cy.browser.core.controller.sendbroadrefreshui");
        // The package limits the broadcast to this app.
        intent.setPackage(getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("entity", entity);
        sendBroadcast(intent);
    }

    /** Leaves the foreground; the service lives on while the browser is bound to it. */
    private void stopSelfWhenIdle() {
        // STOP_FOREGROUND_REMOVE exists from Android N; the boolean form removes the notification
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }
}
