/*
 * Holder for one modify_queue row. PageDao stores title, url and type as given and reads them back
 * in insertion order.
 */
package com.cy.browser.entity;

/**
 * A queued change to a start-page site (type tells the change), kept until it is sent.
 */
public class ModifyQueueArrEntity {
    private String title;
    private String url;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
