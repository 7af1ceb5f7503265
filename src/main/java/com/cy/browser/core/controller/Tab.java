/*
 * Wraps one BrowserWebView and a start page in a two-child ViewFlipper and relays the web page's
 * events to the BrowserPresenter host. The constructor takes a WebView from the host's provider,
 * wires its clients, builds the flipper, then shows the start page or loads the URL. onActivate
 * and onDeactivate switch the tab in and out of view, and onRemove must come last because it
 * destroys the WebView. The homePage flag picks the flipper child, and foreground gates every call
 * that touches shared UI such as the reader or the error notice. The novel reader uses the same
 * WebView, with a page script reporting chapters through NovelBridge.
 */
package com.cy.browser.core.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.cy.browser.BrowserApplication;
import com.cy.browser.entity.PageInfo;
import com.cy.browser.home.HomeFragment;
import com.cy.browser.home.NovelReaderFragment;
import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.utils.DataMigrationUtils;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.yuedu.page.PageView;
import com.google.gson.Gson;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeManager;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.PermissionConstants;

import org.adblockplus.libadblockplus.android.AdblockEngine;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * One browser tab. Its view stack (a ViewFlipper) holds the web page and the start page, a
 * HomeFragment added under the tag "home" + hashCode(). The tab reports its page's progress,
 * title, icon, errors, downloads and full-screen video to the host, and keeps the reader's book.
 */
public class Tab {
    /** Tabs alive now. */
    public static int tabCount;
    /**
     * Child indices in viewFlipper; they match the order in which the constructor adds the web
     * container and the start-page container.
     */
    private static final int WEB_PAGE = 0;
    private static final int HOME_PAGE = 1;

    public BrowserWebView webView;
    /** The next load was asked for by the floating video button. */
    public boolean videoRedirect;

    private final BrowserPresenter host;
    private final Activity activity;
    private final ViewFlipper viewFlipper;
    private final FrameLayout homeContainer;
    /**
     * Shared with the host through getPageState. The web client updates it in place, so holders of
     * the reference always see the current values.
     */
    private final PageState pageState = new PageState();
    /**
     * True while this tab is the shown one; set from the constructor argument and by onActivate
     * and onDeactivate.
     */
    private boolean foreground;
    private boolean homePage;
    /**
     * Guards addHomeFragment so each tab adds its start-page fragment only once.
     */
    private boolean homeAdded;
    private boolean suspended;
    /**
     * Last known address; getUrl prefers the WebView's own address whenever it has one.
     */
    private String url = "";
    private String title = "";
    /**
     * Runs from 0 to 100 and starts at 100, meaning not loading.
     */
    private int progress = 100;
    private AdblockEngine adblockEngine;
    private FictionBean book;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Exposed through the getters so the chooser's result for request 111 can be handled.
     */
    private Intent captureIntent;
    private String cameraPath;
    /**
     * Held between the permission request 5004 and onRequestPermissionsResult, which answers the
     * callback and clears it.
     */
    private String geolocationOrigin;
    private GeolocationPermissions.Callback geolocationCallback;

    /**
     * The state of the page now loaded: failed, shown by its address only, still loading.
     */
    public static class PageState {
        /**
         * loadFailed is set by a main-frame error and cleared at the next page start. isLoading
         * runs from onPageStarted to onPageFinished, and showHomePage clears it.
         */
        public boolean loadFailed;
        public boolean urlOnly;
        public boolean isLoading;
    }

    /**
     * A null URL, or a file:// one (the saved start page), opens the start page.
     */
    public Tab(BrowserPresenter host, String url, boolean foreground) {
        this.host = host;
        this.activity = host.getActivity();
        this.foreground = foreground;
        // Counted here and decremented in onRemove.
        tabCount++;
        webView = host.getWebViewProvider().getWebView();
        setUpWebView();
        viewFlipper = new ViewFlipper(activity);
        FrameLayout webContainer = new FrameLayout(activity);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        homeContainer = new FrameLayout(activity);
        // A generated id is needed because fragment transactions address the container by id, and
        // each tab needs its own.
        homeContainer.setId(View.generateViewId());
        viewFlipper.addView(webContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewFlipper.addView(homeContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The ad-block engine and the stored text zoom and user agent are applied before any page
        // loads, so the first request already uses them.
        reloadAdblockEngine();
        applySettings();
        host.attachWebView(webView);
        if (url == null || url.startsWith("file://")) {
            showHomePage();
        } else {
            loadUrl(url, null);
        }
    }

    private void setUpWebView() {
        // Exposes a NovelBridge to page JavaScript as the object toReader.
        webView.addJavascriptInterface(new NovelBridge(), "toReader");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Web-like schemes, including https because it starts with "http", stay in the
                // WebView (false). Anything else, such as a tel: link, goes to whichever app
                // handles it, and the WebView does not load it (true) even when no app is found. A
                // null scheme also stays in the WebView.
                String scheme = request.getUrl().getScheme();
                if (scheme == null || scheme.startsWith("http") || scheme.equals("file")
                        || scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data")) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Copied to a local because this callback runs on a WebView worker thread while
                // reloadAdblockEngine can swap the field.
                AdblockEngine engine = adblockEngine;
                // Only subresources are blocked; the main document always loads. A blocked request
                // gets an empty text/plain body instead of a network error.
                if (engine != null && !request.isForMainFrame() && engine.isBlocked(request.getUrl().toString())) {
                    return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
                }
                // a video the page fetches plays in the app's own player when that is on
                String path = request.getUrl().getPath();
                // Only the foreground tab redirects, and the page's own request still goes ahead
                // because null is returned. Example: a request whose path ends in /intro.m3u8
                // passes the full address to loadVideo; a query string does not affect the check
                // because only the path is tested.
                if (foreground && path != null && (path.endsWith(".mp4") || path.endsWith(".m3u8"))
                        && ActivityStateUtil.isVideoEnabled(activity)) {
                    String videoUrl = request.getUrl().toString();
                    // Posted to the UI thread because this callback runs off it and loadVideo
                    // reaches the host's UI.
                    view.post(() -> loadVideo(videoUrl));
                }
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // A new load after a failure first takes down the error and loading views that the
                // failure left up.
                if (pageState.loadFailed) {
                    host.getMainController().hideErrorAndLoading();
                }
                pageState.loadFailed = false;
                pageState.isLoading = true;
                if (pageUrl != null) {
                    url = pageUrl;
                }
                // Reset to 0 here; onProgressChanged raises it and onPageFinished sets it to 100.
                progress = 0;
                if (foreground) {
                    // the title bar's progress shows again (stop hides it)
                    host.getMainController().showProgressBars();
                }
                host.showTabProgress(Tab.this);
                host.updateTitleFromPage(Tab.this, url);
                if (foreground) {
                    // a new page: the reader guide offered the last one's chapter
                    getReaderFragment().hideGuide();
                }
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                pageState.isLoading = false;
                // The video-button request ends with the first page that finishes, whichever page
                // that is.
                videoRedirect = false;
                if (pageUrl != null) {
                    url = pageUrl;
                }
                progress = 100;
                host.showTabProgress(Tab.this);
                host.updateTitleFromPage(Tab.this, url);
                // The start page gets neither the load callback nor the chapter probe. Every
                // finished web page runs the chapter script, which answers through NovelBridge.
                if (!homePage) {
                    host.onPageLoaded(Tab.this, true);
                    view.evaluateJavascript(NovelTranscodeManager.CHAPTER_SCRIPT, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {
                // Subresource errors, such as a failed image, are ignored; only a failure of the
                // document itself counts.
                if (request.isForMainFrame()) {
                    pageState.loadFailed = true;
                    if (foreground) {
                        host.onPageNotice(Tab.this, String.valueOf(error.getDescription()), error.getErrorCode());
                    }
                    if (foreground && NovelTranscodeConfig.readerOpen) {
                        // the chapter the reader asked for (loadNextChapter) did not load
                        getReaderFragment().handleLoadState(2);
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Stored before the host is told, so getProgress already returns the new value
                // during the callbacks.
                progress = newProgress;
                host.showTabProgress(Tab.this);
                host.onProgressUpdate(Tab.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A null title is stored as empty, so the fallback in getTitle is never null.
                title = pageTitle == null ? "" : pageTitle;
                host.updateTitleFromPage(Tab.this, url);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                host.onPageFavicon(Tab.this, view, icon);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                host.showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                host.hideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The stored callback must later get exactly one answer. Returning false after a
                // failed launch tells the WebView that no answer will come.
                filePathCallback = callback;
                cameraPath = null;
                captureIntent = params.createIntent();
                try {
                    activity.startActivityForResult(Intent.createChooser(captureIntent, null), 111);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    return false;
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // When permission is already granted the origin is answered at once, with retain
                // false so it is asked again next time. Otherwise the answer waits for
                // onRequestPermissionsResult, and a second prompt before then replaces the stored
                // origin and callback.
                if (DataMigrationUtils.hasPermissions(activity, PermissionConstants.LOCATION_PERMISSIONS)) {
                    callback.invoke(origin, true, false);
                } else {
                    geolocationOrigin = origin;
                    geolocationCallback = callback;
                    ActivityCompat.requestPermissions(activity, PermissionConstants.LOCATION_PERMISSIONS, 5004);
                }
            }
        });
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) ->
                host.onDownloadStart(downloadUrl, userAgent, contentDisposition, mimetype, contentLength));
        // find-in-page counts go to the find bar as "current/total"
        webView.setFindListener((active, count, done) -> host.showFindResult(count > 0, (active + 1) + "/" + count));
    }

    private FragmentManager getFragmentManager() {
        // Assumes the host activity is a FragmentActivity; any other activity fails this cast.
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /**
     * The start page is added once its container is on screen.
     */
    private void addHomeFragment() {
        // Set before the post, so a second call during the wait does not queue a second fragment.
        if (homeAdded) {
            return;
        }
        homeAdded = true;
        // Posted so the add waits until the container is attached. commitAllowingStateLoss lets
        // the add go through even after the activity has saved its state, though that change is
        // then not saved with it.
        homeContainer.post(() -> getFragmentManager().beginTransaction()
                .add(homeContainer.getId(), HomeFragment.newInstance(host, Tab.this), "home" + hashCode())
                .commitAllowingStateLoss());
    }

    /**
     * Runs when this tab becomes the shown one. If its fragment already exists it is just shown
     * again; a tab still on the start page without a fragment gets one added now, because
     * background tabs put that off.
     */
    public void onActivate(HomeFragment homeFragment) {
        foreground = true;
        suspended = false;
        webView.onResume();
        if (homeFragment != null) {
            getFragmentManager().beginTransaction().show(homeFragment).commitAllowingStateLoss();
        } else if (homePage) {
            addHomeFragment();
        }
    }

    /**
     * Pauses the WebView and hides the keyboard and the start-page fragment. The fragment stays
     * added, so onActivate can show it again.
     */
    public void onDeactivate(HomeFragment homeFragment) {
        foreground = false;
        suspended = true;
        webView.onPause();
        hideKeyboardAfterDownload();
        if (homeFragment != null) {
            getFragmentManager().beginTransaction().hide(homeFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Final step for a closed tab: the WebView is detached and destroyed, so no other method may
     * be called on this tab afterwards.
     */
    public void onRemove(Fragment homeFragment) {
        if (homeFragment != null) {
            getFragmentManager().beginTransaction().remove(homeFragment).commitAllowingStateLoss();
        }
        tabCount--;
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    public boolean hasWebView() {
        return webView != null;
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    /**
     * Null or empty addresses do nothing. Leaving the start page flips to the web child before
     * loading, and the host refreshes the tab's title at that point.
     */
    public void loadUrl(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stored so getUrl has a value before the WebView reports one.
        this.url = url;
        if (homePage) {
            homePage = false;
            viewFlipper.setDisplayedChild(WEB_PAGE);
            if (foreground) {
                // the start page is no longer shown (the flag switchToTab sets on a switch)
                BrowserApplication.homePageShown = false;
            }
            host.updateTitleForTab(this);
        }
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void restoreUrl(String url) {
        loadUrl(url, null);
    }

    public void search(String text) {
        // The text is always percent-encoded. Example: with a search URL ending in "q=" and the
        // text "a b", the loaded address ends in "q=a%20b".
        loadUrl(com.cy.browser.settings.ConfigPrefs.getInstance().getDefaultSearchUrl(activity) + Uri.encode(text), null);
    }

    /**
     * Plays a video address in the page's player.
     */
    public void loadVideo(String videoUrl) {
        // The video opens in the host's player rather than in the page, and autoPlay makes it
        // start at once.
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        bundle.putBoolean("autoPlay", true);
        host.showVideoPlayer(bundle);
    }

    public void reload() {
        // On the start page the hidden web child still holds its old page, so reloading it is
        // skipped.
        if (!homePage) {
            webView.reload();
        }
    }

    /**
     * Back in the page's history; from its first page back to the start page.
     */
    public void goBack() {
        if (homePage) {
            return;
        }
        // Example: after opening A and then B, goBack shows A, and a second goBack shows the start
        // page because A has no earlier entry.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showHomePage();
        }
    }

    public void showHomePage() {
        // url and title are cleared so getUrl and getTitle return empty here, and any running load
        // is stopped; the WebView itself keeps its history.
        homePage = true;
        url = "";
        title = "";
        pageState.isLoading = false;
        webView.stopLoading();
        viewFlipper.setDisplayedChild(HOME_PAGE);
        // A background tab puts off adding its fragment until onActivate.
        if (foreground) {
            addHomeFragment();
            BrowserApplication.homePageShown = true;
        }
        host.updateTitleForTab(this);
    }

    public String getUrl() {
        // The WebView's own address is preferred because it follows redirects; the stored one
        // covers the time before the WebView has any.
        if (homePage) {
            return "";
        }
        String webUrl = webView.getUrl();
        return webUrl != null ? webUrl : url;
    }

    /**
     * The start page is saved under its default address.
     */
    public String getHomePageUrl() {
        return "";
    }

    public String getTitle() {
        if (homePage) {
            return "";
        }
        String webTitle = webView.getTitle();
        // Falls back to the last received title, which is "" until one arrives.
        return TextUtils.isEmpty(webTitle) ? title : webTitle;
    }

    public PageInfo getPageInfo() {
        // A snapshot: later loads do not change the returned object.
        PageInfo info = new PageInfo();
        info.title = getTitle();
        info.url = getUrl();
        return info;
    }

    public PageState getPageState() {
        return pageState;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isInForeground() {
        return foreground;
    }

    public boolean isHomePage() {
        return homePage;
    }

    /**
     * The tab's page is paused while another tab is shown.
     */
    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Nothing reads a tab's bar state, so none is kept (here and in onFullscreenEntered).
     */
    public void setBarsHidden(boolean hidden) {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onBrowserPageSelected() {
        webView.onResume();
    }

    public void onOtherPageSelected() {
        // Only clears focus; the page keeps running.
        webView.clearFocus();
    }

    public void onPageLeft() {
        // Pauses the WebView; onResume or onBrowserPageSelected resumes it.
        webView.onPause();
    }

    public void onFullscreenEntered() {
    }

    /**
     * The tab switcher (NavScreen) lists titles only, so no picture is kept.
     */
    public void capturePreview() {
    }

    public void applyTheme() {
        // Forced dark needs both API 29 or later and a WebView that supports FORCE_DARK; otherwise
        // the page keeps its own colours whatever the night-mode flag says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), BrowserApplication.nightMode
                    ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        }
    }

    public void applySettings() {
        // Reads the stored font size and user-agent status. The agent change never reloads here,
        // since the constructor calls this before any page loads.
        setFontSize(ConfigPrefs.getFontSize(activity));
        applyUaStatus(ConfigPrefs.getUaStatus(activity), false);
    }

    /**
     * size is the text zoom in percent.
     */
    public void setFontSize(int size) {
        // Example: 150 shows text at one and a half times normal size; 100 is normal.
        webView.getSettings().setTextZoom(size);
    }

    /**
     * Status 2 asks for the desktop site, any other the mobile one. A changed agent reloads the
     * page when reload is set.
     */
    public void applyUaStatus(int status, boolean reload) {
        // Example: status 2 while the mobile agent is set switches to the desktop agent and, with
        // reload true, reloads the current page. Calling it again with 2 returns early because the
        // agent already matches, and a null agent leaves the settings untouched.
        String agent = status == 2 ? ActivityStateUtil.getDesktopUserAgent(activity)
                : ActivityStateUtil.getMobileUserAgent(activity);
        if (agent == null || agent.equals(webView.getSettings().getUserAgentString())) {
            return;
        }
        webView.getSettings().setUserAgentString(agent);
        if (reload) {
            reload();
        }
    }

    public void hideKeyboardAfterDownload() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a keyboard shown for any view in the WebView's window.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * script is run in the page.
     */
    public void runScript(int what, String script) {
        // Runs without a result callback, so any value the script returns is dropped.
        webView.evaluateJavascript(script, null);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 5004 from the geolocation prompt is handled. The origin is answered once,
        // denial included, and the callback is then cleared so a late duplicate result does
        // nothing. Example: an empty grantResults array, as from a cancelled request, counts as
        // denied.
        if (requestCode == 5004 && geolocationCallback != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            geolocationCallback.invoke(geolocationOrigin, granted, false);
            geolocationCallback = null;
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public Intent getCaptureIntent() {
        return captureIntent;
    }

    public String getCameraPath() {
        return cameraPath;
    }

    /**
     * Takes the engine the application made; null until it is ready.
     */
    public void reloadAdblockEngine() {
        // Can be called again later to pick up an engine that was not ready at construction; until
        // then every request passes unfiltered.
        adblockEngine = BrowserApplication.adblockProvider == null ? null : BrowserApplication.adblockProvider.getEngine();
    }

    /**
     * The tab keeps no data of its own in the databases.
     */
    public void reloadDatabase() {
    }

    public NovelReaderFragment getReaderFragment() {
        return host.getReaderFragment();
    }

    public FictionBean getBook() {
        return book;
    }

    /**
     * The reader asks for the chapter after book: it is loaded in the page under the reader, whose
     * script hands it back (NovelBridge); a book without a next chapter ends there.
     */
    public void loadNextChapter(FictionBean book) {
        // The book is stored first so the chapter script's answer can replace it. An empty next
        // address reports state 1 to the reader without loading; otherwise the chapter loads in
        // this tab's WebView, and a main-frame failure there later reports state 2.
        this.book = book;
        if (TextUtils.isEmpty(book.getNextUrl())) {
            getReaderFragment().handleLoadState(1);
        } else {
            loadUrl(book.getNextUrl(), null);
        }
    }

    /**
     * The chapter script's answer (NovelTranscodeManager.CHAPTER_SCRIPT): FictionBean's fields as
     * JSON. An open reader takes the chapter; otherwise the reader guide offers it, and a tap on the
     * guide opens the reader on it.
     */
    private class NovelBridge {
        @JavascriptInterface
        public void setFictionInfo(String json) {
            // Parsed on the JavaScript bridge thread; the rest is posted to the UI thread because
            // it touches the reader fragment.
            final FictionBean chapter = new Gson().fromJson(json, FictionBean.class);
            webView.post(() -> {
                // A background tab's page answers too; its chapter is dropped so it cannot reach
                // the shared reader.
                if (!foreground) {
                    return;
                }
                book = chapter;
                final NovelReaderFragment reader = getReaderFragment();
                if (NovelTranscodeConfig.readerOpen) {
                    reader.loadBook(chapter, null, Tab.this);
                    return;
                }
                // The callback reads the field book, not chapter, so a tap opens whichever chapter
                // arrived last.
                reader.setClickCallback(() -> {
                    reader.loadBook(book, null, Tab.this);
                    host.openBookInReader();
                });
            });
        }
    }

    /**
     * The reader's page view, laid over the web page.
     */
    public PageView getPageView() {
        // Reuses a PageView already placed as the WebView's first child, so repeated calls never
        // stack views. A new one is added after scrolling to the top, so it covers the visible
        // area.
        if (webView.getChildCount() > 0 && webView.getChildAt(0) instanceof PageView) {
            return (PageView) webView.getChildAt(0);
        }
        PageView pageView = new PageView(activity);
        webView.scrollTo(0, 0);
        webView.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return pageView;
    }

    public BrowserWebView getTranscodeView() {
        return webView;
    }

    public void loadChapter(ChapterEntity chapter) {
        // Chapters load like any address; an empty link is ignored by loadUrl.
        loadUrl(chapter.getLink(), null);
    }

    public void reloadNextChapter() {
        // Repeats the current load; nothing happens while the start page is shown.
        reload();
    }

    /**
     * Leaves the reader: the book is dropped and its page view taken off the web page.
     */
    public void resetNovel() {
        book = null;
        // Removes every child view of the WebView, the PageView included.
        webView.removeAllViews();
    }

    /** The presenter's name for leaving the reader (resetNovel). */
    public void clearReaderState() {
        resetNovel();
    }
}
