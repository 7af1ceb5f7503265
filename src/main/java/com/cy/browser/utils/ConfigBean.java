package com.cy.browser.utils;

/**
 * One site of a start-page grid: its name, URL and image, with the site id and position it has
 * in the site database. siteId and position have setters only.
 */
public class ConfigBean {
    public String url;

    public String image;
    private int siteId;
    public String name;
    private int position;

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public String getImage() {
        return this.image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
