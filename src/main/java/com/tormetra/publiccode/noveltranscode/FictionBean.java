/*
 * Holds one chapter for the reader as an immutable value set by the constructor; its field names
 * match the JSON keys the chapter script sends.
 */
package com.tormetra.publiccode.noveltranscode;

/**
 * One chapter of a novel page turned into reader text: its title and text, the page it came from,
 * the page of the next chapter (empty when there is none) and the book's catalogue page.
 */
public class FictionBean {
    private String title;
    private String content;
    private String currentUrl;
    private String nextUrl;
    private String catalogUrl;

    public FictionBean(String title, String content, String currentUrl, String nextUrl, String catalogUrl) {
        this.title = title;
        this.content = content;
        this.currentUrl = currentUrl;
        this.nextUrl = nextUrl;
        this.catalogUrl = catalogUrl;
    }

    public String getTitle() {
        // Title and content never come back null; the three URLs are returned as stored and may be
        // null.
        return title == null ? "" : title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }
}
