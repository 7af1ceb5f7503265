/*
 * Getters only; nothing in this class assigns its fields, so a newly constructed item returns null
 * from every getter.
 */
package com.cy.browser.utils;

/**
 * One row of the start page's news list.
 */
public class NewsItem {
    private String title;
    private String url;
    private String time;
    private String source;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
