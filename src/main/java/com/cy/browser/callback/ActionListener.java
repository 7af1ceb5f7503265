/*
 * Single-method callback that takes no arguments and returns nothing, usable as a lambda.
 */
package com.cy.browser.callback;

public interface ActionListener {
    void onAction();
}
