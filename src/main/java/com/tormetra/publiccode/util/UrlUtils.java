/*
 * Keeps a set of URLs in the "novel_transcode" preferences under the key "recorded_urls".
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers pages by URL (the reader records the page it was left on): true adds the URL to the
 * recorded set, false removes it.
 */
public class UrlUtils {

    public static void recordUrl(Context context, String url, boolean recorded) {
        if (url == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("novel_transcode", Context.MODE_PRIVATE);
        // The stored set is copied before editing, since changing the set that getStringSet
        // returns and saving it back may not be persisted.
        Set<String> urls = new HashSet<>(prefs.getStringSet("recorded_urls", new HashSet<String>()));
        if (recorded) {
            urls.add(url);
        } else {
            urls.remove(url);
        }
        // apply writes in the background. Adding a duplicate or removing an absent URL leaves the
        // set as it was.
        prefs.edit().putStringSet("recorded_urls", urls).apply();
    }
}
