/*
 * An eagerly created singleton holding one presenter reference; register replaces any earlier one,
 * and nothing here reads or clears it.
 */
package com.cy.browser.utils;

import com.cy.browser.core.controller.BrowserPresenter;

/**
 * Holds the running browser presenter.
 */
public class PresenterRegistry {
    private static final PresenterRegistry instance = new PresenterRegistry();
    private BrowserPresenter presenter;

    public static PresenterRegistry getInstance() {
        return instance;
    }

    public void register(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
}
