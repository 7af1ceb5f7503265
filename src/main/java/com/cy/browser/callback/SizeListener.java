/*
 * Callback that receives a width and a height in pixels as one change.
 */
package com.cy.browser.callback;

public interface SizeListener {
    void onSizeChanged(int widthPixels, int heightPixels);
}
