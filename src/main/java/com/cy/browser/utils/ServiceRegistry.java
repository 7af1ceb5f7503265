/*
 * Lazily created, process-wide holder for two listeners: one part of the app registers them and
 * another fetches them. Both start null, and each setter simply replaces the previous value.
 */
package com.cy.browser.utils;

import com.cy.browser.callback.ConfirmListener;
import com.cy.browser.callback.ActionListener;

public class ServiceRegistry {
    /** Told when the menus switch between day and night. */
    private ActionListener themeChangeListener;
    /**
     * Null until setSecondary is called; read back only through getSecondary.
     */
    private ConfirmListener secondary;
    private static ServiceRegistry instance;

    private ServiceRegistry() {}

    /**
     * Creates the single instance on the first call and returns it on every later call.
     */
    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    public ActionListener getThemeChangeListener() {
        return themeChangeListener;
    }

    public ConfirmListener getSecondary() {
        return secondary;
    }

    public void setThemeChangeListener(ActionListener themeChangeListener) {
        this.themeChangeListener = themeChangeListener;
    }

    public void setSecondary(ConfirmListener secondary) {
        this.secondary = secondary;
    }
}
