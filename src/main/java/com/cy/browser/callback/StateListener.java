/*
 * Callback that receives one int and one boolean describing a state change.
 */
package com.cy.browser.callback;

public interface StateListener {
    void onStateChanged(int navOrMenu, boolean pressOrLong);
}
