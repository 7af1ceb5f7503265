/*
 * Sends the launcher's install-shortcut broadcast for the app's own launch intent, with the given
 * label and the app icon, and records in the "config" preferences that it did so. The flag is
 * written right after the broadcast whether or not a launcher acted on it, so every later call
 * returns early.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cy.browser.R;

/**
 * Puts a launcher shortcut to the app on the home screen, once per install.
 */
public class ShortcutHelper {
    private final Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    public void create(String label) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent there is nothing for the shortcut to open, so the method returns
        // without setting the flag and a later call tries again.
        if (prefs.getBoolean("shortcut_created", false) || launch == null) {
            return;
        }
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
        prefs.edit().putBoolean("shortcut_created", true).apply();
    }
}
