/*
 * Carries one novel_info row between the database and its callers as a plain bean with no checks;
 * BookmarkDao writes each field to its column and reads the rows back newest first.
 */
package com.tormetra.publiccode.bean;

/**
 * A novel the user read: a row of the novel database's novel_info table.
 */
public class NovelInfoEntity {
    private String url;
    private String title;
    private String catalogUrl;
    private long timestamp;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
