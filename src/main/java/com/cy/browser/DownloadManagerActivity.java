/*
 * Shows file downloads and cached videos together in one mixed list, reloaded from DownloadTaskDb
 * on resume, after each toggle and whenever the refresh broadcast arrives. A row's action button
 * calls toggle, which flips the task between paused and running and writes the pause flag back to
 * the store. The service binding completes asynchronously, so file toggles are ignored until
 * onServiceConnected has run. The receiver and the binding are set up in onCreate and undone in
 * onDestroy.
 */
package com.cy.browser;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.media.cache.model.VideoTaskItem;
import com.media.cache.VideoDownloadManager;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

import library.core.common.db.DownloadDatabaseHelper;
import library.core.common.db.DownloadTaskDb;

/**
 * The download store's tasks, files and cached videos, with their state. A file pauses and
 * resumes through DownloadService, a video through the video download manager. The list follows
 * the broadcast "cy.browser.core.controller.sendbroadrefreshui".
 */
public class DownloadManagerActivity extends RootActivity {

    /**
     * Holds DownloadEntity and VideoTaskItem objects side by side; the adapter and toggle tell
     * them apart with instanceof, treating anything that is not a DownloadEntity as a
     * VideoTaskItem.
     */
    private final List<Object> tasks = new ArrayList<>();
    /**
     * Stays null when the download database could not be opened; refresh then shows an empty list.
     */
    private DownloadTaskDb store;
    /**
     * Non-null only while bound, from onServiceConnected until onServiceDisconnected.
     */
    private DownloadService service;
    private TaskAdapter adapter;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The type check keeps a binder of any other kind from being cast.
            if (binder instanceof DownloadService.DownloadBinder) {
                service = ((DownloadService.DownloadBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("下载管理");
        SQLiteDatabase db = DownloadDatabaseHelper.getInstance(this).getDatabase();
        if (db != null) {
            store = new DownloadTaskDb(db, this);
        }
        adapter = new TaskAdapter();
        ListView list = findViewById(R.id.download_list);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.download_empty));
        // BIND_AUTO_CREATE creates the service if needed, but the connection callback arrives
        // later on the main thread.
        bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        // RECEIVER_NOT_EXPORTED keeps other apps from triggering the refresh broadcast.
        ContextCompat.registerReceiver(this, refreshReceiver,
                new IntentFilter("cy.browser.core.controller.sendbroadrefreshui"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so tasks that changed while another screen was on top show
        // their current state.
        refresh();
    }

    private void refresh() {
        // Cleared first, so the two queries replace the previous contents instead of appending to
        // them.
        tasks.clear();
        if (store != null) {
            tasks.addAll(store.getEntities(0));
            tasks.addAll(store.getVideoTasks());
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(Object task) {
        if (task instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) task;
            // A finished file has nothing to resume, and without the service a file cannot be
            // controlled, so the tap is ignored.
            if (service == null || entity.state == DownloadEntity.FINISHED) {
                return;
            }
            // Every state other than downloading (paused, failed or waiting) goes to resume, so a
            // failed task is retried by the same call.
            if (entity.state == DownloadEntity.DOWNLOADING) {
                entity.ifPause = 1;
                service.pauseTask(entity, this);
            } else {
                entity.ifPause = 0;
                service.resumeTask(entity, this);
                // startService keeps the service running after this screen unbinds, so the resumed
                // download continues after the screen closes.
                startService(new Intent(this, DownloadService.class));
            }
            // The pause flag is written by URL, so the stored row matches what the next reload
            // shows.
            store.updateTaskState(entity.ifPause, entity.Url, null);
        } else {
            VideoTaskItem item = (VideoTaskItem) task;
            // State 5 is the one the row labels as cached, so a tap on it does nothing.
            if (item.getTaskState() == 5) {
                return;
            }
            // States -1 and 3 are the ones shown with a percentage, so those pause; every other
            // unfinished state starts the download again.
            if (item.getTaskState() == 3 || item.getTaskState() == -1) {
                item.setIfPause(1);
                VideoDownloadManager.getInstance().pauseTask(item);
            } else {
                item.setIfPause(0);
                VideoDownloadManager.getInstance().startDownload(item);
            }
            store.updateVideoState(item.getIfPause(), item.getUrl(), null);
        }
        // Reloads from the store so the row shows the state just written.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate; keeping either would hold this activity
        // after it is destroyed.
        unregisterReceiver(refreshReceiver);
        unbindService(connection);
        super.onDestroy();
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Rows are recycled; name, state, action and listener are all set on every call,
                // so a reused row shows no stale data.
                view = getLayoutInflater().inflate(R.layout.item_download, parent, false);
            }
            Object task = tasks.get(position);
            String name, state, action;
            if (task instanceof DownloadEntity) {
                DownloadEntity entity = (DownloadEntity) task;
                name = entity.FileName != null ? entity.FileName : entity.Url;
                // Multiplying before dividing keeps integer precision: 30 of 120 bytes gives
                // 30*100/120 = 25%. A zero total shows no percentage and avoids dividing by zero.
                String size = entity.totalSize > 0 ? " " + entity.downloadSize * 100 / entity.totalSize + "%" : "";
                switch (entity.state) {
                    case DownloadEntity.DOWNLOADING: state = "下载中" + size; action = "暂停"; break;
                    case DownloadEntity.FINISHED: state = "已完成"; action = "完成"; break;
                    case DownloadEntity.FAILED: state = "下载失败"; action = "重试"; break;
                    case DownloadEntity.PAUSED: state = "已暂停" + size; action = "继续"; break;
                    // A connectType of 1 is labelled as waiting for Wi-Fi; any other value as
                    // plain waiting.
                    default: state = entity.connectType == 1 ? "等待WIFI" : "等待中"; action = "开始"; break;
                }
            } else {
                VideoTaskItem item = (VideoTaskItem) task;
                name = item.getFileName() != null ? item.getFileName() : item.getUrl();
                switch (item.getTaskState()) {
                    case -1: case 3: state = "缓存中 " + (int) item.getPercent() + "%"; action = "暂停"; break;
                    case 5: state = "已缓存"; action = "完成"; break;
                    case 6: state = "缓存失败"; action = "重试"; break;
                    default: state = "已暂停"; action = "继续"; break;
                }
            }
            ((TextView) view.findViewById(R.id.download_name)).setText(name);
            ((TextView) view.findViewById(R.id.download_state)).setText(state);
            TextView actionView = view.findViewById(R.id.download_action);
            actionView.setText(action);
            // The listener is replaced on each bind, so a recycled row toggles the task now at its
            // position.
            actionView.setOnClickListener(v -> toggle(task));
            return view;
        }
    }
}
