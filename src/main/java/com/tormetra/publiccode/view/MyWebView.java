/*
 * Adds evaluateJs, which runs a script in the current page through evaluateJavascript and drops
 * the result, since no callback is given.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that runs scripts in the loaded page.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void evaluateJs(String script) {
        evaluateJavascript(script, null);
    }
}
