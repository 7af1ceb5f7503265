/*
 * Resolves a picked file's path. A URI in the chooser's result wins over the camera's output URI.
 * A file URI gives its path directly; a content URI is looked up in its DATA column.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Path of the file a chooser picked, or of the camera shot when nothing was picked.
 */
public class FileChooserUtils {
    public static String getPathFromIntent(Context context, Intent captureIntent, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null && captureIntent != null) {
            uri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The path stays null when the provider returns no row or does not fill the DATA column.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        return path;
    }
}
