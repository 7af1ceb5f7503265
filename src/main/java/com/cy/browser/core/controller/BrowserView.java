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

    void updateProgress(int progress);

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

    void setNightMode(boolean enabled);

    void clearHistory();

    void showBookmarks();

    void showHistory();

    FictionBean getFictionBean();

    void closeCurrentTab();

    WebViewProvider getWebViewProvider();

    ArrayList<ContentEntity> getTabList();

    ArrayList<ContentEntity> getTabsByType(int type);

    NovelReaderFragment getToolbar();

    void hideKeyboard();

    void showDownloads();

    TabManager getTabManager();

    PageView getCurrentPage();

    void refreshView();

    /**
     * Matches WebChromeClient.onReceivedIcon, with the owning tab added.
     */
    void onPageFavicon(Tab tab, WebView view, Bitmap icon);

    void onTabLoaded(Tab tab);

    void exitFullscreen();

    void showSearch();

    void closeTab(Tab tab);

    void openNewTab();

    WeatherInfo getBrowserSettings();

    void hideProgress();

    void setProgress(String title);

    void showMessage(boolean haveMusic, String type);

    void attachWebView(WebView webView);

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
