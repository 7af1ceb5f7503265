/*
 * Asks the media scanner to index the file at path, using the application context so no activity
 * is held, with no MIME type and no completion callback.
 */
package com.cy.browser.utils.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Media helpers: tells the media store about a saved file so it shows in the gallery.
 */
public class ShortcutCreator {

    public static void addToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
