package com.cy.browser.core.controller;

import android.app.Activity;
import android.content.Context;

// 浏览器管理器
public interface BrowserHost {

    /**
     * Host-level tab and UI management. initTabs and restoreTabs build the tab list, while
     * saveTabs and clearTabs persist or drop it.
     */
    void initTabs();

    void refreshUi();

    void attachContext(Context context);

    void showStartPage();

    void setNightMode(boolean nightMode);

    void restoreTabs();

    void clearTabs();

    void hideKeyboard();

    TabManager getTabManager();

    void showNotice();

    Tab createTab(boolean isVideo, boolean foreground, boolean pinned);

    void saveTabs();

    void reloadTabs();

    Tab getCurrentTab();

    void showProgress();

    void bindContext(Context context);

    void releaseResources();

    void selectTabAt(int tabPosition);

    void removeTab(Tab tab);

    MainController getMainController();

    void navigateTab(Tab newTab, String url);

    Activity getActivity();
}
