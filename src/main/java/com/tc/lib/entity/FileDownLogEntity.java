/*
 * Names the stored download row; it adds nothing to DownloadEntity.
 */
package com.tc.lib.entity;

/**
 * A download as the store records it (a row of its download list).
 */
public class FileDownLogEntity extends DownloadEntity {
    public FileDownLogEntity(String url) {
        super(url);
    }
}
