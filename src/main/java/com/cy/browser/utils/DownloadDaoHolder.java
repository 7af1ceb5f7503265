/*
 * A static slot for the download store: it returns null until setDownloadDao runs, and each later
 * call replaces the previous store.
 */
package com.cy.browser.utils;

import library.core.common.db.DownloadTaskDb;

/**
 * Holds the download store the presenter opened, for code outside the presenter.
 */
public class DownloadDaoHolder {
    private static DownloadTaskDb downloadDao;

    public static void setDownloadDao(DownloadTaskDb dao) {
        downloadDao = dao;
    }

    public static DownloadTaskDb getDownloadDao() {
        return downloadDao;
    }
}
