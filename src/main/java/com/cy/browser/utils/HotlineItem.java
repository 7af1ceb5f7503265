/*
 * Immutable value holder: the constructor sets all three fields and only getters read them, so an
 * item never changes after creation; any field may be null if the caller passes null.
 */
package com.cy.browser.utils;

/**
 * A service hotline on the start page: its name, an optional image and the number to dial.
 */
public class HotlineItem {
    private String title;
    private String imageUrl;
    private String number;

    public HotlineItem(String title, String imageUrl, String number) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNumber() {
        return number;
    }
}
