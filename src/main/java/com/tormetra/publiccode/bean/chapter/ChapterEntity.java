/*
 * Holds a catalogue entry's title and link as the script gave them.
 */
package com.tormetra.publiccode.bean.chapter;

import android.net.Uri;

/**
 * One catalogue entry. The catalogue script hands titles over URI-encoded (encodeURIComponent);
 * getTitle gives them back decoded.
 */
public class ChapterEntity {
    private String title;
    private String link;

    public String getTitle() {
        // Decodes on every call and keeps the stored title encoded; for example a stored
        // "Part%201" reads back as "Part 1", and null as an empty string.
        return title == null ? "" : Uri.decode(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
