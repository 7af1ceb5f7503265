/*
 * Scans the app's external files folders anew on each read call and packs the result into a fresh
 * Bundle.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Reads the removable storage found at launch: "count" is how many cards are usable (0 = none),
 * "result" the app's folder on the first one, ending with a separator (null when none).
 */
public class LaunchDataReader {
    private final Context context;

    public LaunchDataReader(Context context) {
        this.context = context;
    }

    public Bundle read() {
        Bundle data = new Bundle();
        File[] dirs = context.getExternalFilesDirs(null);
        int count = 0;
        String result = null;
        // Index 0 is the primary shared storage, so the scan starts at 1; null entries are cards
        // that are not available now.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                count++;
                if (result == null) {
                    result = dirs[i].getAbsolutePath() + File.separator;
                }
            }
        }
        // Stored as a float, so readers must use getFloat; getInt finds no int under that key and
        // returns its default.
        data.putFloat("count", count);
        data.putString("result", result);
        return data;
    }
}
