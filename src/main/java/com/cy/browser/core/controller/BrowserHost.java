package com.cy.browser.core.controller;

import android.app.Activity;
import android.content.Context;

// 浏览器管理器
public interface BrowserHost {

    /**
     * Host-level tab and UI management. initTabs brings the bars up to date for
     * the current tab once the tabs' holder is ready, saveTabs persists the tab list and
     * clearTabs drops it.
     */
    void initTabs();

    void refreshUi();

    void attachContext(Context context);

    void showStartPage();

    void closeReader(boolean isCloseReader);

    void clearTabs();

    void hideKeyboard();

    TabManager getTabManager();

    void showNotice();

    Tab createTab(boolean isVideo, boolean foreground, boolean pinned);

    void saveTabs();

    void reloadTabs();

    Tab getCurrentTab();

    void bindContext(Context context);

    void releaseResources();

    void updateHiddenState(int state);

    void handleToolbarClick(boolean z);

    void removeTab(Tab tab);

    MainController getMainController();

    void navigateTab(Tab newTab, String url);

    Activity getActivity();
}
