/*
 * Single no-argument callback method, implementable as a lambda or a method reference.
 */
package com.cy.browser.callback;

public interface CompleteListener {
    void onComplete();
}
