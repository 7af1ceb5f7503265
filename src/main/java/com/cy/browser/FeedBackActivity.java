/*
 * Loads the feedback URL from AdConfigPrefs in a JavaScript-enabled WebView, with the page the
 * user came from added as a query parameter, and lets back walk the WebView's history before
 * closing the screen.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormetra.publiccode.util.AdConfigPrefs;

/**
 * The feedback page (AdConfigPrefs.getFeedbackUrl) in a WebView, told the page the user was on
 * (extra "recentlyurl").
 */
public class FeedBackActivity extends RootActivity {

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("意见反馈");
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String recentlyUrl = getIntent().getStringExtra("recentlyurl");
        Uri.Builder url = Uri.parse(AdConfigPrefs.getFeedbackUrl(this)).buildUpon();
        // Without a recent URL the feedback URL loads unchanged; appendQueryParameter encodes the
        // value, e.g. "a&b" is sent as "a%26b".
        if (!TextUtils.isEmpty(recentlyUrl)) {
            url.appendQueryParameter("recentlyurl", recentlyUrl);
        }
        webView.loadUrl(url.build().toString());
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the WebView; only at its first page does
        // the screen close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
