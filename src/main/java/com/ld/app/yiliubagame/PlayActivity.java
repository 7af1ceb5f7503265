/*
 * Hosts a game page in a WebView with JavaScript and DOM storage on, and sends both the WebView's
 * events and the page's JsBridge calls to the single callback held by JsBridgeManager. onCreate
 * registers the default callback if none is set, then calls onAttach and onCreate on it before the
 * page loads. Subclasses change only where the URL comes from and which index is saved. Each
 * resume writes the index and the current URL to ConfigPrefs, and leaving by back writes "-1"
 * instead.
 */
package com.ld.app.yiliubagame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.RootActivity;
import com.cy.browser.settings.ConfigPrefs;
import com.cy.browser.utils.RewardAdBridge;

/**
 * A game page (extra "url") in a WebView. The page reaches the app through the JS object
 * "JsBridge", served by JsBridgeManager's callback (RewardAdBridge). The open game is kept in
 * "activityindex"/"gamerestoreurl" so the browser can reopen it at the next start.
 */
public class PlayActivity extends RootActivity {

    private WebView webView;
    private JsBridgeCallback callback;

    /** After a share from the game page: brings the game back and tells the page the platform. */
    public static void launch(String platformName) {
        // Started from the application context, so NEW_TASK is needed; REORDER_TO_FRONT brings an
        // existing instance forward, which then gets the platform in onNewIntent.
        Intent intent = new Intent(BrowserApplication.appContext, PlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("platform", platformName);
        BrowserApplication.appContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game;
    }

    /** The page to show. */
    protected String getGameUrl(Intent intent) {
        return intent.getStringExtra("url");
    }

    /** Saved as "activityindex": 4 play, 3 game list. */
    protected String getActivityIndex() {
        return "4";
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later use assumes a callback exists, so one is registered here when nothing has
        // been registered.
        if (JsBridgeManager.getInstance().getCallback() == null) {
            new RewardAdBridge().registerJsBridge();
        }
        callback = JsBridgeManager.getInstance().getCallback();
        // onAttach comes before onCreate so the callback has the activity when it sets up.
        callback.onAttach(this);
        callback.onCreate(savedInstanceState);
        webView = findViewById(R.id.game_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposed to the page as window.JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                callback.onUrlLoad(url);
                // Returning false lets the WebView load the URL itself; the callback only sees it.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(url, view.canGoBack(), view.canGoForward(), view);
            }
        });
        String url = getGameUrl(getIntent());
        // A relative path is prefixed with the callback's game domain, so "g/1.html" becomes that
        // domain followed by "g/1.html".
        if (url != null && !url.startsWith("http") && !url.startsWith("file:")) {
            url = callback.getGameDomain() + url;
        }
        // With no URL from either extra, nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String platform = intent.getStringExtra("platform");
        if (platform != null) {
            // The check on window.onShareResult keeps pages without that function from throwing;
            // the platform goes in as a single-quoted string literal.
            webView.evaluateJavascript("window.onShareResult && onShareResult('" + platform + "')", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConfigPrefs.getInstance().setString("activityindex", getActivityIndex());
        // Before the first page has loaded getUrl is null, so the intent's URL is saved instead.
        ConfigPrefs.getInstance().setString("gamerestoreurl", webView.getUrl() != null
                ? webView.getUrl() : getGameUrl(getIntent()));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and leaves the activity only when none is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Left on purpose: not reopened at the next start.
        ConfigPrefs.getInstance().setString("activityindex", "-1");
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The callback is told before the WebView it may hold is destroyed.
        callback.onDestroy();
        webView.destroy();
        super.onDestroy();
    }

    /** Methods the game page calls on window.JsBridge. */
    public class JsBridge {
        /**
         * JavascriptInterface methods run on a WebView background thread, so calls that touch
         * views or the activity go through runOnUiThread; setString and renderAd call the callback
         * on that thread.
         */
        @JavascriptInterface
        public void share(int platform, String title, String desc, String url, String img) {
            runOnUiThread(() -> callback.onShare(PlayActivity.this, platform, title, desc, url, img, "play"));
        }

        @JavascriptInterface
        public void setString(String key, String value) {
            callback.onSetString(key, value);
        }

        @JavascriptInterface
        public void loadAd(int type, String callbackArg1, String callbackArg2) {
            runOnUiThread(() -> callback.onLoadAd(PlayActivity.this, webView, type, callbackArg1, callbackArg2));
        }

        @JavascriptInterface
        public void rewardVideo(String data) {
            runOnUiThread(() -> callback.onRewardVideo(data, webView, PlayActivity.this));
        }

        @JavascriptInterface
        public void renderAd(String json) {
            callback.onRenderAd(json, PlayActivity.this);
        }

        @JavascriptInterface
        public void pageEvent(String event) {
            runOnUiThread(() -> callback.onPageEvent(event, webView));
        }
    }
}
