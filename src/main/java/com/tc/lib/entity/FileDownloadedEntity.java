/*
 * Records where a finished download came from and where its file now is, as an immutable value:
 * all four fields are final, set once by the constructor and only read back through the getters.
 */
package com.tc.lib.entity;

import java.io.Serializable;

/**
 * A finished download: the file it left.
 */
public class FileDownloadedEntity implements Serializable {
    private final String url;
    private final String filename;
    private final String path;
    private final long size;

    public FileDownloadedEntity(String url, String filename, String path, long size) {
        this.url = url;
        this.filename = filename;
        this.path = path;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
