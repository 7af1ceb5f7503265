package com.cy.browser.utils;

/**
 * Plain data holder in which content, title and author are public fields, while count and level
 * are private and have setters only.
 */
public class ConfigBean {
    public String content;

    public String title;
    private int count;
    public String author;
    private int level;

    public void setCount(int i) {
        this.count = i;
    }

    public void setAuthor(String str) {
        this.author = str;
    }

    public String getTitle() {
        return this.content;
    }

    public String getContent() {
        return this.author;
    }

    public String getAuthor() {
        return this.title;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setLevel(int i) {
        this.level = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}
