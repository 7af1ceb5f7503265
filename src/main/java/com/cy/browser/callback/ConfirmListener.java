/*
 * Two-method callback pairing confirm and cancel; it has too many methods to be a lambda target.
 */
package com.cy.browser.callback;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
