/*
 * Callback that receives a title and a URL string together as one result.
 */
package com.cy.browser.callback;

public interface ResultListener {
    void onResult(String title, String url);
}
