/*
 * A mutable holder with a getter and setter for each field; title and url start null and type
 * starts at 0 until set.
 */
package com.cy.browser.utils;

/**
 * An item waiting in the site database to be handled later (type tells what it is).
 */
public class PendingItem {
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
