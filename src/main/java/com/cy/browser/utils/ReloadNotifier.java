/*
 * Sends an implicit broadcast with the refresh action from the application context; every receiver
 * registered for that action gets it.
 */
package com.cy.browser.utils;

import android.content.Intent;

import com.cy.browser.BrowserApplication;

/**
 * Tells the start pages to reload once a new resource pack is unpacked.
 */
public class ReloadNotifier {
    public static void notifyReload() {
        BrowserApplication.appContext.sendBroadcast(new Intent("com.tormetra.label.refresh"));
    }
}
