package com.cy.browser.utils;

import com.cy.browser.callback.ConfirmListener;
import com.cy.browser.callback.ActionListener;

public class ServiceRegistry {
    private ActionListener primary;
    private ConfirmListener secondary;
    private static ServiceRegistry instance;

    private ServiceRegistry() {}

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    public ActionListener getPrimary() {
        return primary;
    }

    public ConfirmListener getSecondary() {
        return secondary;
    }

    public void setPrimary(ActionListener primary) {
        this.primary = primary;
    }

    public void setSecondary(ConfirmListener secondary) {
        this.secondary = secondary;
    }
}
