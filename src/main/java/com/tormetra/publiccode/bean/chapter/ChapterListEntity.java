/*
 * Receives the parsed catalogue answer; only chapter, next and select have fields, so pagetitle is
 * not kept, and with no setters the values come only from parsing.
 */
package com.tormetra.publiccode.bean.chapter;

import java.util.List;

/**
 * What the catalogue script hands to the JS bridge:
 * {"chapter":[{title,link}...],"next":"next catalogue page or empty","select":[{title,link}...],"pagetitle":".."}.
 */
public class ChapterListEntity {
    private List<ChapterEntity> chapter;
    private String next;
    private List<ChapterEntity> select;

    public List<ChapterEntity> getChapter() {
        return chapter;
    }

    public String getNext() {
        return next;
    }

    public List<ChapterEntity> getSelect() {
        return select;
    }
}
