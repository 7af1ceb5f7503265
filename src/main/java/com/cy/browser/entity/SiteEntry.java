/*
 * Immutable wrapper around one server site id, fixed at construction.
 */
package com.cy.browser.entity;

/**
 * A site pinned to the home screen, known by its id on the site server.
 */
public class SiteEntry {
    private final int siteId;

    public SiteEntry(int siteId) {
        this.siteId = siteId;
    }

    public int getSiteId() {
        return siteId;
    }
}
