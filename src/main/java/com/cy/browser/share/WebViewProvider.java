/*
 * Single-method contract for anything that can supply a BrowserWebView.
 */
package com.cy.browser.share;

import com.cy.browser.view.BrowserWebView;

public interface WebViewProvider {
    BrowserWebView getWebView();
}
