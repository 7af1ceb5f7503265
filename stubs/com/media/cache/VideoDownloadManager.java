// Stand-in for the video download library's VideoDownloadManager: downloads a video with java.net on a background thread and reports to the listener on the main thread.
package com.media.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.media.cache.model.VideoTaskItem;
import com.media.cache.listener.IDownloadListener;
import com.media.cache.utils.CacheKeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A task's files go to downloadPath/hashUrl(url)/: an m3u8 video as 0.ts, 1.ts ... and
 * localPlayList.m3u8 (written last), any other video as the file "1", which a finished task with
 * a file name renames to that name + ".mp4" ("/" as "-"). A restarted task keeps what it already
 * has (finished segments, or the file's bytes when the server answers a Range).
 */
public class VideoDownloadManager {
    private static final int PENDING = -1, DOWNLOADING = 3, DONE = 5, FAILED = 6, PAUSED = 7;
    private static final Pattern TAG_URI = Pattern.compile("URI=\"([^\"]+)\"");
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Set<String> pausing = ConcurrentHashMap.newKeySet();
    private volatile String downloadPath;
    private volatile IDownloadListener listener;

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setGlobalDownloadListener(IDownloadListener listener) {
        this.listener = listener;
    }

    /** Starts or resumes the task; does nothing while the same URL is downloading. */
    public void startDownload(VideoTaskItem item) {
        if (!running.add(item.getUrl())) {
            return;
        }
        pausing.remove(item.getUrl());
        item.setTaskState(PENDING);
        tell(item, l -> l.onDownloadPending(item));
        new Thread(() -> download(item), "video-download").start();
    }

    /** Stops a running download after its current block; the listener hears onDownloadPause. */
    public void pauseTask(VideoTaskItem item) {
        if (running.contains(item.getUrl())) {
            pausing.add(item.getUrl());
        }
    }

    /** The app keeps its tasks in its own DB (DownloadTaskDb), so the stand-in stores nothing. */
    public void saveTask(VideoTaskItem item) {
    }

    /** Tells the listener about a state the app set on the item itself. */
    public void notifyTaskChanged(VideoTaskItem item) {
        int state = item.getTaskState();
        tell(item, state == PAUSED ? l -> l.onDownloadPause(item) : state == DONE ? l -> l.onDownloadSuccess(item)
                : state == FAILED ? l -> l.onDownloadError(item) : l -> l.onDownloadProgress(item));
    }

    private void tell(VideoTaskItem item, Consumer<IDownloadListener> call) {
        main.post(() -> {
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    private File fetchVideo(VideoTaskItem item, File file) throws IOException {
        return fetch(new URL(item.getUrl()), file, item, true) ? file : null;
    }

    private void download(VideoTaskItem item) {
        String url = item.getUrl();
        try {
            if (TextUtils.isEmpty(downloadPath)) {
                throw new IOException("no download path");
            }
            File dir = new File(downloadPath, CacheKeyUtil.hashUrl(url));
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            item.setTaskState(DOWNLOADING);
            tell(item, l -> l.onDownloadStart(item));
            File result = url.toLowerCase(Locale.ROOT).split("\\?")[0].endsWith(".m3u8")
                    ? fetchPlaylist(item, dir) : fetchVideo(item, new File(dir, "1"));
            if (result != null && result.getName().equals("1") && !TextUtils.isEmpty(item.getFileName())) {
                File named = new File(dir, item.getFileName().replace("/", "-") + ".mp4");
                result = result.renameTo(named) ? named : result;
            }
            if (result == null) {
                item.setTaskState(PAUSED);
                tell(item, l -> l.onDownloadPause(item));
            } else {
                item.setFilePath(result.getPath());
                item.setPercent(100);
                item.setTaskState(DONE);
                tell(item, l -> l.onDownloadSuccess(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
            item.setTaskState(FAILED);
            tell(item, l -> l.onDownloadError(item));
        } finally {
            running.remove(url);
            pausing.remove(url);
        }
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /**
     * Downloads url into file, continuing its bytes when the server answers a Range; false when
     * paused. With report, the item's sizes and percent follow the bytes.
     */
    private boolean fetch(URL url, File file, VideoTaskItem item, boolean report) throws IOException {
        long have = file.length();
        HttpURLConnection connection = open(url);
        try {
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && have > 0) {
                return true;
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + url);
            }
            if (code != 206) {
                have = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length > 0 ? have + length : 0;
            long lastTold = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (pausing.contains(item.getUrl())) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    have += n;
                    if (report) {
                        item.setDownloadSize(have);
                        item.setTotalSize(total);
                        if (total > 0) {
                            item.setPercent(have * 100f / total);
                        }
                        if (SystemClock.uptimeMillis() - lastTold > 500) {
                            lastTold = SystemClock.uptimeMillis();
                            tell(item, l -> l.onDownloadProgress(item));
                        }
                    }
                }
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private static String fetchText(URL url) throws IOException {
        HttpURLConnection connection = open(url);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Returns the local playlist, or null when paused. A master playlist gives its first variant. */
    private File fetchPlaylist(VideoTaskItem item, File dir) throws IOException {
        URL base = new URL(item.getUrl());
        String[] lines = fetchText(base).split("\r?\n");
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                base = new URL(base, lines[i + 1].trim());
                lines = fetchText(base).split("\r?\n");
                break;
            }
        }
        int segments = 0;
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                segments++;
            }
        }
        StringBuilder local = new StringBuilder();
        int done = 0;
        long size = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                // Keys and init sections stay remote, with absolute URIs.
                Matcher m = TAG_URI.matcher(line);
                local.append(m.find() ? line.substring(0, m.start(1)) + new URL(base, m.group(1))
                        + line.substring(m.end(1)) : line).append('\n');
                continue;
            }
            File segment = new File(dir, done + ".ts");
            if (!segment.exists()) {
                File part = new File(dir, done + ".ts.part");
                part.delete();
                if (!fetch(new URL(base, line), part, item, false)) {
                    return null;
                }
                if (!part.renameTo(segment)) {
                    throw new IOException("cannot write " + segment);
                }
            }
            local.append(segment.getName()).append('\n');
            done++;
            size += segment.length();
            item.setDownloadSize(size);
            item.setPercent(done * 100f / segments);
            tell(item, l -> l.onDownloadProgress(item));
        }
        File playlist = new File(dir, "localPlayList.m3u8");
        try (OutputStream out = new FileOutputStream(playlist)) {
            out.write(local.toString().getBytes(StandardCharsets.UTF_8));
        }
        return playlist;
    }
}
