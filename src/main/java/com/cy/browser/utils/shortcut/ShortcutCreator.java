/*
 * Builds a shortcut whose intent opens BrowserActivity with ACTION_VIEW on the URL, labelled with
 * the app name and icon, and asks the launcher to pin it.
 */
package com.cy.browser.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.cy.browser.BrowserActivity;
import com.cy.browser.R;

/**
 * Puts a home-screen shortcut that opens a URL in the browser.
 */
public class ShortcutCreator {

    public static void createShortcut(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The URL doubles as the shortcut id, so pinning the same URL twice reuses one id. The
        // label is always the app name, whatever the page is.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
