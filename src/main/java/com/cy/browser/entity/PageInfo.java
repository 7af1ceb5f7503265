/*
 * Public mutable fields with no checks; title and url may be null.
 */
package com.cy.browser.entity;

/**
 * What a tab shows now: its title and URL, and whether it was opened in private mode.
 */
public class PageInfo {
    public boolean incognito;
    public String title;
    public String url;
}
