/*
 * Holds the state of one file download as plain public fields that the code running or storing the
 * download reads and writes directly. The constants are the values that state takes.
 */
package com.tc.lib.entity;

import java.io.Serializable;

/**
 * One file download, as DownloadService runs it and the download store keeps it.
 * connectType: 0 = start now, 1 = wait for Wi-Fi. downloadType: 0 normal, 2 = no new-download
 * badge. ifPause: 0 = run when the network allows, other values keep it paused (2 = storage
 * removed). state: one of the constants below.
 */
public class DownloadEntity implements Serializable {
    public static final int WAITING = 0, DOWNLOADING = 1, PAUSED = 2, FINISHED = 3, FAILED = 4;

    public String Url;
    public String FileName;
    public String FilePath;
    public int connectType;
    public int downloadType;
    public int ifPause;
    public int state;
    /** -1 while unknown. */
    public long totalSize = -1;
    public long downloadSize;
    public long createTime;

    public DownloadEntity(String url) {
        Url = url;
        // Stamped once, in wall-clock milliseconds, when the entity is built; nothing here changes
        // it later.
        createTime = System.currentTimeMillis();
    }
}
