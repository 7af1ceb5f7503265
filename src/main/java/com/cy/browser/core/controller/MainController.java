package com.cy.browser.core.controller;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.cy.browser.event.ItemEvent;
import com.cy.browser.home.NovelReaderFragment;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.tormetra.publiccode.search.FindRequest;

// 主控制器接口
public interface MainController extends FindRequest {

    /**
     * Receives the Configuration the activity was given. Forward it unchanged.
     */
    void onConfigurationChanged(Configuration newConfig);

    void onTabAdded(Tab tab);

    void onNewTab();

    void onBackKey();

    void onUrlSubmit(String url);

    void handleScanResult(String url);

    void onTabSelected(int index);

    void onHomeClick();

    void onMenuItem(int menuItemIndex);

    void onSearchClick();

    void onRefreshClick();

    void onSettingsClick();

    /**
     * Plays the download marker's flight to the bottom bar. onResume and onPause are called from
     * the matching activity callbacks.
     */
    void onStart();

    void bindSearchInput(EditText editText);

    void onStopClick();

    void onResume();

    void onForwardClick();

    void onTabClosed(Tab tab);

    /**
     * Under the WebChromeClient contract, callback must be kept and invoked when full-screen
     * content is dismissed.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * permissions and grantResults are parallel arrays. grantResults[i] is the result for
     * permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onTitleChanged(String title);

    /**
     * Plays the video of outState ("videoUrl", "autoPlay") in the page's player.
     */
    void onSaveState(Bundle outState);

    void onPause();

    /**
     * Return true only when the key was consumed, as with Activity.onKeyDown, so unhandled keys
     * keep their default handling.
     */
    boolean handleKeyEvent(int keyCode, KeyEvent event);

    void onBackClick();

    void onHistoryClick();

    void onBookmarkClick();

    void onDownloadUrl(String url);

    void onPageLoaded(String url, int progress);

    void onFullscreenChanged(boolean fullscreen);

    void onClearCache();

    void hideCustomView();

    void showTabLimitToast();

    void onExitClick();

    void showSearchEngineName(String name);

    void onTabMoved(Tab currentTab, int i);

    MyJzvdStd getVideoPlayer();

    void onItemAttached(FindRequest activeFind);

    void onProgressChanged2(int progress);

    void onNavigateHome();

    NovelReaderFragment getToolbarView();

    void onMenuOpen();

    void openQrScanner();

    void onLoginResult(boolean isVideo, String url);

    void onDownloadClick();

    void onSearchSubmit();

    void onReadMode();

    void onEntityChanged(ItemEvent event);

    void onSourceChanged(String imageUrl);

    void onPrintClick();

    void onTabChanged(Tab tab);

    void onRefreshAll();

    void onTabDragged(Tab tab);

    void onLayoutChanged(int newConfig);

    void onTabListShow();

    void onMenuHide();

    void onVoiceSearch();

    void refreshDownloadBadge();

    void onTabsChanged();
    void onViewClick(View view);

    void onReloadClick();

    void onLaunch();
    void onRestart();
    void onZoomIn();
    void onZoomOut();

    void onOrientationChanged(int atVal);

    void onWebViewAttached(WebView webView);

    void onContextMenu(View view, String title, String url, int type);

    void onNewWindow();

    void onExitRequested();


    void onTabPinned(Tab tab, boolean pinned);

    void onTabPreview(Tab tab);

    void onNightModeChanged(boolean b);

    void onLowMemory();

    void onNetworkChanged(boolean b);

    void setToolbarsVisible(boolean visible);

    void onShowBottomBar();

    void setBottomBarVisible(boolean visible);

    void setTabFlag(boolean flag);

    void setMainLayoutVisible(int state);

    void applyOrientation();

    void onDownloadsClick();

    void attachPresenter(BrowserPresenter presenter);

    void onInputCommitted();

    void restoreTab(Tab tab);

    void updateTabCount();

    void showPopupMenu();

    void onCancelClick();

    void showErrorView();

    void onExitRequest();

    void openNewTab();

    void showNextNovelTip();
}
