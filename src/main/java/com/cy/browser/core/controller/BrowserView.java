package com.cy.browser.core.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cy.browser.entity.ContentEntity;
import com.cy.browser.entity.WeatherInfo;
import com.cy.browser.home.NovelReaderFragment;
import com.cy.browser.share.WebViewProvider;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.yuedu.page.PageView;
import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.util.ArrayList;

// 浏览器视图接口
public interface BrowserView {

    /**
     * Operations the browser screen offers to controllers: tabs, navigation, page chrome, progress
     * and full-screen video.
     */
    void showTab(Tab newTab);

    void hideAddressBar();

    void updateProgress();

    void selectTab(Tab webView);

    BrowserWebView getCurrentWebView();

    void showMenu();

    void hideMenu();

    void reloadPage();

    void loadUrlInTab(Tab tab, String url);

    void stopLoading();

    /**
     * Under the WebChromeClient contract, callback should be invoked once the custom view is
     * dismissed, so it must be kept until then.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void saveState(Bundle outState);

    void goBack();

    void goForward();

    void setFullscreen(boolean enabled);

    void setNightMode(boolean enabled);

    void clearHistory();

    void showBookmarks();

    void showHistory();

    FictionBean getFictionBean();

    void closeCurrentTab();

    WebViewProvider getBottomBar();

    void loadUrl(String url);

    void moveTab(Tab tab, int dir);

    ArrayList<ContentEntity> getTabList();

    ArrayList<ContentEntity> getTabsByType(int type);

    NovelReaderFragment getToolbar();

    void hideKeyboard();

    void showDownloads();

    TabManager getTabManager();

    PageView getCurrentPage();

    void refresh();

    /**
     * Matches WebChromeClient.onReceivedIcon, with the owning tab added.
     */
    void onPageFavicon(Tab tab, WebView view, Bitmap icon);

    void onTabLoaded(Tab tab);

    void showSettings();

    void exitFullscreen();

    void setTabPinned(Tab tab, boolean pinned);

    void showSearch();

    void closeTab(Tab tab);

    void openNewTab();

    void updateTabTitle(Tab tab, String title, int favicon);

    void scrollToTop();

    WeatherInfo getBrowserSettings();

    void onTabSwitched(Tab tab);

    void showProgress();

    void hideProgress();

    void setProgress(int progress);

    void showMessage(boolean haveMusic, String type);

    void setTitle(String publicsave);

    void setOrientation(int i);

    void attachWebView(WebView webView);

    void showNavBar();

    void setLoading(boolean b);

    void finishBrowser();

    Context getContext();

    Activity getActivity();

    /**
     * The parameters follow DownloadListener.onDownloadStart in the same order, so a listener can
     * forward them directly.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    boolean isCustomViewShown();
}
