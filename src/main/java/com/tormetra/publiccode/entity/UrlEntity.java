/*
 * Carries one bookmark or history row as a plain bean with no checks. BookmarkDao fills only
 * urlKey, url, title and timestamp from its bookmark table, so type, weight and orderby stay 0 on
 * the entities it reads back.
 */
package com.tormetra.publiccode.entity;

/**
 * A bookmark or history entry. type: 1 history, others bookmarks; urlKey: the novel bookmark's key.
 */
public class UrlEntity {
    private String url;
    private String title;
    private String urlKey;
    private long timestamp;
    private int type;
    private int weight;
    private long orderby;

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

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    /**
     * BookmarkDao's insert does not store this value; it writes the current time instead.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getOrderby() {
        return orderby;
    }

    public void setOrderby(long orderby) {
        this.orderby = orderby;
    }
}
