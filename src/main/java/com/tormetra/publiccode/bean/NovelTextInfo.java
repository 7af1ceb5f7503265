/*
 * Keeps a tab's reader position so it can be restored: the chapters turned into reader text, which
 * of them is open, the page within it, and whether the tab shows the reader.
 */
package com.tormetra.publiccode.bean;

import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.util.List;

/**
 * The reader state kept for one tab: the loaded chapters and the chapter/page being read.
 */
public class NovelTextInfo {
    private List<FictionBean> fictionBeanList;
    private int curChapterPos;
    private int curPagePos;
    private boolean showNovel;

    /**
     * The chapter list stays null and the page index 0 until set, so users of this object must
     * check the list before use.
     */
    public NovelTextInfo(int curChapterPos, boolean showNovel) {
        this.curChapterPos = curChapterPos;
        this.showNovel = showNovel;
    }

    public List<FictionBean> getFictionBeanList() {
        return fictionBeanList;
    }

    public void setFictionBeanList(List<FictionBean> fictionBeanList) {
        this.fictionBeanList = fictionBeanList;
    }

    public int getCurChapterPos() {
        return curChapterPos;
    }

    public void setCurChapterPos(int curChapterPos) {
        this.curChapterPos = curChapterPos;
    }

    public int getCurPagePos() {
        return curPagePos;
    }

    public void setCurPagePos(int curPagePos) {
        this.curPagePos = curPagePos;
    }

    public boolean isShowNovel() {
        return showNovel;
    }

    public void setShowNovel(boolean showNovel) {
        this.showNovel = showNovel;
    }
}
