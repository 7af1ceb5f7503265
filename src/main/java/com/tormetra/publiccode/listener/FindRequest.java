/*
 * Lists the calls a browser presenter takes from tab and menu code. The interface holds no state
 * and sets no order of calls, so what each call does is up to the implementer. The page events
 * take the Tab they concern, letting one presenter serve every open tab, while the menu and reader
 * requests carry no tab.
 */
package com.tormetra.publiccode.listener;

import android.widget.EditText;

import com.cy.browser.core.controller.Tab;

/**
 * Requests to the browser presenter from its tabs and menus, beyond BrowserView and BrowserHost:
 * page events of a tab, menu actions, full screen and the reader's menu.
 */
public interface FindRequest {
    void resetBackPressCount();

    void resetReaderState();

    void onSearchFocus(EditText editText);

    void showTabs();

    void reapplySavedTheme();

    void exitForRestart();

    void reloadDatabases();

    void closeReaderIfOpen();

    void enterFullScreen();

    void showSearchEngineDialog();

    void downloadApk(String url);

    void onProgressUpdate(Tab tab, int progress);

    void attachToController();

    void refreshHomeFragments();

    void searchInCurrentTab(String text);

    void onFindAction(int index);

    void hideCustomView();

    void onPageLoaded(Tab tab, boolean finished);

    void showReaderSettings();

    void onPageNotice(Tab tab, String message, int type);

    void closeFindBar();

    void onTabLoading(Tab tab);

    void showMainMenu();

    void showShortToast(String text);

    void updateTitleForCurrentTab(int index);
}
