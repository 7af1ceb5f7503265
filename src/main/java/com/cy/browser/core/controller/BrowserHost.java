package com.cy.browser.core.controller;

import android.app.Activity;
import android.content.Context;

// 浏览器管理器
public interface BrowserHost {

    /**
     * Host-level tab and UI management. updateBarsForCurrentTab brings the bars up to date for
     * the current tab once the tabs' holder is ready, saveTabs persists the tab list and
     * clearTabs drops it.
     */
    void updateBarsForCurrentTab();

    void applySavedTheme();

    void downloadAdblockLibrary(Context context);

    void showStartPage();

    void closeReader(boolean isCloseReader);

    void clearTabs();

    void hideKeyboard();

    TabManager getTabManager();

    void updateTitleFromCurrentPage();

    Tab createTab(boolean incognito, boolean loadDefault, boolean forceAdd);

    void saveTabs();

    void removePageViews();

    Tab getCurrentTab();

    void updateAdblockRules(Context context);

    void hideTopBar();

    void setMainLayoutVisible(int state);

    void setBarsHiddenWithBottomBar(boolean bottomBarVisible);

    void activateTab(Tab tab);

    MainController getMainController();

    void navigateTab(Tab newTab, String url);

    Activity getActivity();
}
