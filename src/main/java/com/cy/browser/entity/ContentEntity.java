/*
 * Plain holder for one row of the sites table, filled by PageDao.getAll and written back by
 * PageDao.insertAll. It has no index getter: insertAll stores each site's list position as idx,
 * and getAll does not set index.
 */
package com.cy.browser.entity;

/**
 * One start-page site: title, address, icon name or URL, key, its place in the grid, its type
 * (0 = from the server) and the server's site id.
 */
public class ContentEntity {
    private String title;
    private String url;
    private String image;
    private String key;
    private int index;
    /**
     * 0 is what PageDao's five-argument insertSite stores; other values are kept as given.
     */
    private int type;
    private int siteId;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
