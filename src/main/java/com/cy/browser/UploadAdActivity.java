/*
 * Opens the address passed as extra "curl" in a JavaScript-enabled WebView under a titled bar;
 * when the extra is missing nothing is loaded and the view stays blank.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page the ad upload answered with (extra "curl"), in a WebView.
 */
public class UploadAdActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("广告上报");
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links tapped in the page loading inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        String curl = getIntent().getStringExtra("curl");
        if (curl != null) {
            webView.loadUrl(curl);
        }
    }
}
