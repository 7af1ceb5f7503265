/*
 * Builds and configures the browser's web views and connects their long-press link actions to the
 * tab system. getWebView creates a BrowserWebView with retries, applies the app's night mode and
 * sets scroll, zoom, cache and storage options through configureWebView. It then installs an
 * action list whose selection callback shares the link, starts a search or opens the link in a new
 * tab. Tab work is posted to the main thread and goes through the shared TabManager and presenter,
 * whose main controller is cast to BrowserMainController or PhoneBrowserUi.
 */
package com.cy.browser.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.callback.ResultListener;
import com.cy.browser.core.controller.BrowserMainController;
import com.cy.browser.core.controller.BrowserPresenter;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.TabManager;
import com.cy.browser.settings.ConfigPrefs;
import com.cy.browser.view.BrowserWebView;
import com.tormetra.publiccode.util.ActivityStateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the context, presenter and TabManager given at construction. Every web view it creates
 * reports link actions back through these same three objects.
 */
public class DefaultWebViewFactory implements WebViewProvider {

    private final Context context;
    BrowserPresenter presenter;
    private TabManager tabManager;


    public DefaultWebViewFactory(Context context, BrowserPresenter presenter, TabManager tabManager) {
        this.context = context;
        this.presenter = presenter;
        this.tabManager = tabManager;
    }

    /**
     * The index is read before activateTab, and that same index is switched to and saved. The
     * current tab passes -1 to switchTab instead of its index.
     */
    private void switchToTab(Tab tab) {
        int newPos = tabManager.indexOfTab(tab);
        if (tab != ((BrowserMainController)presenter.getMainController()).getCurrentTab()) {
            presenter.activateTab(tab);
            ((PhoneBrowserUi)presenter.getMainController()).switchTab(newPos, false, true);
        } else {
            ((PhoneBrowserUi)presenter.getMainController()).switchTab(-1, false, true);
        }
        // The fully qualified name is needed because the imported ConfigPrefs is the settings
        // class. This other class stores the selected position and the current tab count through
        // the context.
        com.cy.browser.utils.ConfigPrefs.setCurrentPosition(context, newPos);
        com.cy.browser.utils.ConfigPrefs.setTabCount(context, ((PhoneBrowserUi)presenter.getMainController()).getTabManager().getTabCount());
    }

    /**
     * Protected so a subclass can return a different view. Here it builds a plain BrowserWebView
     * on the factory's context.
     */
    protected BrowserWebView createRawWebView(AttributeSet attributeSet, int attr) {
        return new BrowserWebView(context);
    }

    @Override
    public BrowserWebView getWebView() {
        BrowserWebView webView = null;
        // Makes up to five tries, sleeping 500 ms after each of the first four failures (two
        // seconds in total). If the fifth try fails, one more unguarded call runs in the catch, so
        // its exception leaves getWebView.
        for(int i = 0; i < 5; i++) {
            try {
                webView = createRawWebView(null, android.R.attr.webViewStyle);
                break;
            } catch (Throwable th) {
                if(i == 4) {
                    webView = createRawWebView(null, android.R.attr.webViewStyle);
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // Night mode is read only once, here, so a web view keeps the force-dark setting it
            // was created with. Any exception is printed and creation continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    // Follow the app's night mode on supported SDK versions.
                    WebSettingsCompat.setForceDark(webView.getSettings(), BrowserApplication.nightMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        configureWebView(webView);
        // These labels must match the strings compared in onResult. "分享" and "后台打开" are matched
        // exactly; "复制" the web view answers itself, and any other label opens a tab in the foreground.
        List<String> actionList = new ArrayList();
        actionList.add("复制");
        actionList.add("分享");
        actionList.add("打开网址");
        actionList.add("后台打开");
        webView.setUrlActionList(actionList);
        webView.initActions();
        webView.setActionSelectListener(new ResultListener() {
            @Override
            public void onResult(String title, String url) {
                try {
                    if (title.equals("分享")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.setType("text/plain");
                        ActivityStateUtil.startActivity(context, Intent.createChooser(intent, "分享到"));
                    } else if (title.equals("网页搜索")) {
                        Intent intent = new Intent(context, BrowserActivity.class);
                        // NEW_TASK lets the activity start from a non-Activity context. SINGLE_TOP
                        // makes a BrowserActivity already on top receive the intent instead of a
                        // new instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ConfigPrefs.getInstance().getDefaultSearchUrl(context).contains("baidu.com")) {
                            intent.putExtra("url", "https://www.baidu.com/s?wd=" + Uri.encode(url));
                        } else {
                            intent.putExtra("url", "https://www.sogou.com/web?query=" + Uri.encode(url));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ActivityStateUtil.startActivity(context, intent);
                    } else {
                        if (!url.contains("://")) {
                            url = "http://" + url;
                        }
                        // Copied into a final local because url is reassigned above and so cannot
                        // be captured by the Runnables below.
                        final String tabUrl = url;
                        // A background open adds the tab without switching to it. At the tab limit
                        // it calls showTabLimitToast instead.
                        if (title.equals("后台打开")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs inside runOnUiThread, which needs context to be an
                                    // Activity. A failed cast throws inside onResult and is
                                    // printed by its catch.
                                    if (tabManager.canAddTab()) {
                                        tabManager.createTab(tabUrl, false);
                                        ((BrowserMainController)presenter.getMainController()).playFlyAnimation();
                                    } else {
                                        presenter.getMainController().showTabLimitToast();
                                    }
                                }
                            });
                        } else {
                            // A foreground open creates the tab and switches to it on the main
                            // thread. At the tab limit it calls showTabLimitToast and switches with -1.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posting through a main-looper Handler always queues the
                                    // work, unlike runOnUiThread, which runs at once when already
                                    // on the UI thread.
                                    if (tabManager.canAddTab()) {
                                        Tab newTab = tabManager.createTab(tabUrl, false);
                                        // switchToTab reads the new tab's index, activates the tab
                                        // and saves the position and count. updateTabCount then
                                        // runs with the new tab already added.
                                        switchToTab(newTab);
                                        presenter.getMainController().updateTabCount();
                                    } else {
                                        presenter.getMainController().showTabLimitToast();
                                        ((PhoneBrowserUi)presenter.getMainController()).switchTab(-1, false, true);
                                    }
                                    // Runs whether or not a tab was added.
                                    presenter.closeReader(false);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling an action, including a null title, is printed and
                    // the selection is dropped.
                    e.printStackTrace();
                }

            }
        });
        return webView;
    }

    protected void configureWebView(WebView webView) {
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setMapTrackballToArrowKeys(false); // use trackball directly
        webView.getSettings().setDisplayZoomControls(false);

        // getDir creates these app-private directories if they are missing. The database path is
        // also used for geolocation data.
        String databasePath = BrowserApplication.getInstance().getDir("databases", Context.MODE_PRIVATE).getPath();
        String cachePath = BrowserApplication.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath();

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 是否可以开启本地窗口
        webSetting.setUseWideViewPort(true);// 设置此属性，使wideViewPort的值起作用
        webSetting.setLoadWithOverviewMode(true);// 设置此属性，webview可以使内容按照适屏大小加载。
        webSetting.setSupportZoom(true);// 支持缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setAppCacheEnabled(true);// 启用缓存
        webSetting.setDatabaseEnabled(true);// 数据库缓存
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setPluginState(WebSettings.PluginState.ON); //flash相关
        webSetting.setAllowFileAccess(true); //允许file:///，允许加载本地资源
        webSetting.setAppCachePath(cachePath); //缓存地址
        webSetting.setGeolocationDatabasePath(databasePath); //数据库地址
        webSetting.setDatabasePath(databasePath); //数据库地址
        webSetting.setGeolocationEnabled(true);
        // Mixed-content mode exists only from Lollipop on, so older releases keep their default
        // handling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
