/*
 * Declares what a browser screen must provide. This covers per-tab title, progress, favicon and
 * tab-count updates; showing and hiding the top bar, bottom bar and find container; hosting web
 * views and fullscreen custom views; the novel reader pages; and download prompts. It also exposes
 * the pieces other code reads from the screen, such as the current web view, the tab manager, site
 * lists, weather and fiction data, and the Context and Activity.
 */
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

    void showTabProgress(Tab tab);

    void hideReaderGuide();

    void setTitleProgress(int progress);

    void updateTitleForTab(Tab tab);

    BrowserWebView getCurrentWebView();

    void openBookInReader();

    void hideFindContainer();

    void resetTitleProgress();

    void updateTitleFromPage(Tab tab, String url);

    void showTitleHome();

    /**
     * Takes the view and callback in the form WebChromeClient passes them to onShowCustomView,
     * used for fullscreen content such as video.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void showVideoPlayer(Bundle videoInfo);

    void refreshUserAvatar();

    void hidePromoDialog();

    void closeReader(boolean isCloseReader);

    void clearHistory();

    void dismissImageMenu();

    void showLoadingView();

    FictionBean getFictionBean();

    void showTabLimitToast();

    WebViewProvider getWebViewProvider();

    ArrayList<ContentEntity> getSiteList();

    ArrayList<ContentEntity> reloadSiteList(int type);

    NovelReaderFragment getReaderFragment();

    void hideKeyboard();

    void refreshDownloadBadge();

    TabManager getTabManager();

    PageView getCurrentPage();

    void hideReadGuide();

    void onPageFavicon(Tab tab, WebView view, Bitmap icon);

    void updateTabCount(Tab tab);

    void exitFullscreen();

    void showBottomBar();

    void detachTab(Tab tab);

    void showTopBarOnly();

    WeatherInfo getWeatherInfo();

    void hidePageProgress();

    void showTitle(String title);

    void showFindResult(boolean found, String text);

    void attachWebView(WebView webView);

    void setToolbarsVisible(boolean visible);

    void showUrlInput();

    Context getContext();

    Activity getActivity();

    /**
     * The parameters follow the order of WebView's DownloadListener.onDownloadStart, so a
     * listener's arguments can be passed on unchanged.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    boolean isDownloadDialogShowing();
}
