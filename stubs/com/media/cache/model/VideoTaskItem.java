// Stand-in for the video download library's VideoTaskItem: one video download and its state.
package com.media.cache.model;

import java.io.Serializable;

/**
 * Task states (getTaskState): 0 new, -1 pending, 3 downloading, 5 done, 6 failed, 7 paused or
 * waiting for Wi-Fi. ifPause is the app's own flag (0: resume when the network allows).
 */
public class VideoTaskItem implements Serializable {
    private final String url;
    private final int videoType;
    private String fileName;
    private String filePath;
    private int fullScreenOrientation;
    private int connectType;
    private int taskState;
    private int ifPause;
    private float percent;
    private long downloadSize;
    private long totalSize;

    public VideoTaskItem(String url, int videoType) {
        this.url = url;
        this.videoType = videoType;
    }

    public String getUrl() { return url; }
    public int getVideoType() { return videoType; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    /** The downloaded file: the local playlist of an m3u8 video, else the video file. */
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getFullScreenOrientation() { return fullScreenOrientation; }
    public void setFullScreenOrientation(int orientation) { fullScreenOrientation = orientation; }
    /** 0 Wi-Fi, 1 mobile network. */
    public int getConnectType() { return connectType; }
    public void setConnectType(int connectType) { this.connectType = connectType; }
    public int getTaskState() { return taskState; }
    public void setTaskState(int taskState) { this.taskState = taskState; }
    public int getIfPause() { return ifPause; }
    public void setIfPause(int ifPause) { this.ifPause = ifPause; }
    public float getPercent() { return percent; }
    public void setPercent(float percent) { this.percent = percent; }
    public long getDownloadSize() { return downloadSize; }
    public void setDownloadSize(long downloadSize) { this.downloadSize = downloadSize; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
}
