/*
 * Declares the controller side of the browser UI, which a BrowserPresenter is attached to through
 * attachPresenter. Its methods fall into groups: activity lifecycle and permission callbacks, tab
 * and title updates, and showing or hiding the top bar, bottom bar, toolbars and progress bars.
 * Further groups cover find-in-page, error and loading views, video and fullscreen custom views,
 * the novel reader, and downloads. Because it extends FindRequest, the controller itself can be
 * the request passed to showFindBar.
 */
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

    void onConfigurationChanged(Configuration newConfig);

    void showTabProgress(Tab tab);

    void pauseVideo();

    void hideTopBar();

    void onUrlSubmit(String url);

    void handleScanResult(String url);

    void onFindAction(int action);

    void showUrlInput();

    void removeNovelInfo(int menuItemIndex);

    void hideFindContainer();

    void resetTitleProgress();

    void closeHistoryView();

    /**
     * Plays the download marker's flight to the bottom bar. onResume and onPause are called from
     * the matching activity callbacks.
     */
    void playDownloadMarkerAnimation();

    void bindSearchInput(EditText editText);

    void showTitleHome();

    void onResume();

    void hidePromoDialog();

    void updateBarsForTabState(Tab tab);

    /**
     * Takes the view and callback from WebChromeClient's fullscreen custom view hook. That
     * callback is how WebChromeClient is told the custom view has been dismissed, and it pairs
     * with hideCustomView.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Follows the Activity contract: permissions and grantResults are parallel arrays of equal
     * length, and each result belongs to the permission at the same index.
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onTitleChanged(String title);

    /**
     * Plays the video of videoInfo ("videoUrl", "autoPlay") in the page's player.
     */
    void showVideoPlayer(Bundle videoInfo);

    void onPause();

    /**
     * Returns whether the key event was handled, following the onKeyDown convention.
     */
    boolean handleKeyEvent(int keyCode, KeyEvent event);

    void refreshUserAvatar();

    void showLoadingView();

    void dismissImageMenu();

    void findAll(String text);

    void showErrorPage(String message, int errorCode);

    void closeVideoPlayer(boolean fullscreen);

    void hideSearchScreen();

    void hideCustomView();

    void showTabLimitToast();

    void openAddFavorite();

    void showSearchEngineName(String name);

    void updateTitleForTab(Tab tab, int position);

    MyJzvdStd getVideoPlayer();

    /**
     * Takes whichever FindRequest is active. Since this interface extends FindRequest, that may be
     * the controller itself.
     */
    void showFindBar(FindRequest activeFind);

    void setTitleProgress(int progress);

    void resetBackPressCount();

    NovelReaderFragment getReaderFragment();

    void hideProgressBars();

    void openQrScanner();

    void showFindResult(boolean found, String text);

    void enterSelectMode();

    void exitSelectModeHidingBottomBar();

    void hideReadGuide();

    void handleDownloadEvent(ItemEvent event);

    void applyThemeMode(String mode);

    void hideBottomBar();

    void updateTitleFromPage(Tab tab);

    void exitSelectModeShowingBottomBar();

    void bindTabWebView(Tab tab);

    void updateReaderPageState(int state);

    void updateReaderTheme();

    void refreshSearchScreen();

    void hidePageProgress();

    void refreshDownloadBadge();

    void showFindContainerInFullScreen();
    /**
     * Takes the view whose window the keyboard is attached to. The no-argument hideKeyboard needs
     * no view.
     */
    void hideKeyboardFrom(View view);

    void applySavedTheme();

    void showToolbars();
    void enterSelectModeShowingBottomBar();
    void reopenDownloadDb();
    void showNavScreen();

    void hideErrorViewUnlessFailed(int orientation);

    void bindWebView(WebView webView);

    void showContextMenu(View view, String url, String title, int type);

    void showTopBarOnly();

    void showProgressBars();


    void updateBarsForTab(Tab tab, boolean finished);

    void switchToTab(Tab tab);

    void removeBottomPadding(boolean remove);

    void hideErrorAndLoading();

    void setHistoryAllowed(boolean allowed);

    void setToolbarsVisible(boolean visible);

    void onShowBottomBar();

    void setBottomBarVisible(boolean visible);

    void setBarsHidden(boolean flag);

    void setMainLayoutVisible(int state);

    void applyOrientation();

    void openDownloadManager();

    void attachPresenter(BrowserPresenter presenter);

    void hideKeyboard();

    void detachTab(Tab tab);

    void updateTabCount();

    void showPopupMenu();

    void onCancelClick();

    void showErrorView();

    void onExitRequest();

    void openNewTab();

    void showReadGuide();
}
