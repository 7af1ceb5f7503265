package com.tormetra.publiccode.listener;

import android.widget.EditText;

import com.cy.browser.core.controller.Tab;

/**
 * Requests to the browser presenter from its tabs and menus, beyond BrowserView and BrowserHost:
 * page events of a tab, menu actions, full screen and the reader's menu.
 */
public interface FindRequest {
    void navigateHome();

    void resetReaderState();

    void onSearchFocus(EditText editText);

    void showTabs();

    void toggleNightMode();

    void onRestart();

    void reloadDatabases();

    void closeReaderMenu();

    void enterFullScreen();

    void showSearchEngineDialog();

    void downloadApk(String url);

    void onProgressUpdate(Tab tab, int progress);

    void attachToController();

    void refreshHomeFragments();

    void searchInCurrentTab(String text);

    void selectBottomTab(int index);

    void sharePage();

    void onPageLoaded(Tab tab, boolean finished);

    void showReaderSettings();

    void onPageNotice(Tab tab, String message, int type);

    void showUserCenter();

    void onTabLoading(Tab tab);

    void showMainMenu();

    void showShortToast(String text);

    void moveActiveTab(int index);
}
