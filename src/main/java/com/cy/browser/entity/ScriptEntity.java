/*
 * Holder for one row of the scripts table. id is the row's _id, set by PageDao.getScripts and
 * passed to updateStatus. insertScripts does not write it, so new rows get fresh ids.
 */
package com.cy.browser.entity;

/**
 * A user script run on pages of one domain; switchtype 1 = on, 2 = off.
 */
public class ScriptEntity {
    private int id;
    private String title;
    private String domain;
    private String jshtml;
    /**
     * Stored and read as given; nothing here restricts it to 1 or 2.
     */
    private int switchtype;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getJshtml() {
        return jshtml;
    }

    public void setJshtml(String jshtml) {
        this.jshtml = jshtml;
    }

    public int getSwitchtype() {
        return switchtype;
    }

    public void setSwitchtype(int switchtype) {
        this.switchtype = switchtype;
    }
}
