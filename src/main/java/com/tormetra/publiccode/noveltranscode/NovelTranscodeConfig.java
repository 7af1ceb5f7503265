/*
 * Shares reader-mode state through static flags that any code may read or set. It keeps two values
 * in a private preferences file that NovelTranscodeTracker also uses.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the novel reader mode. The flags live for the process; the guide state and the label
 * flag are kept in the "novel_transcode" preferences. Font, spacing and background are kept by
 * com.cy.browser.reader.ReaderSettings.
 */
public class NovelTranscodeConfig {
    /** The current tab shows its page as a novel (reader mode). */
    public static boolean enabled;
    /** The tab's page was turned into reader text. */
    public static boolean transcodeEnabled;
    /** Back leaves the reader before anything else. */
    public static boolean readMode;
    /** The reader's panel is open. */
    public static boolean readerOpen;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("novel_transcode", 0);
    }

    /** Bookmark-guide state of the menu: 2 = show it, 3 = done, -1 = dismissed. */
    public static int getGuideState(Context context) {
        // Returns 0 when nothing was saved yet, a value outside the three listed.
        return prefs(context).getInt("guide_state", 0);
    }

    public static void setGuideState(Context context, int state) {
        // apply writes in the background, so later reads in this process see the value at once,
        // though it may reach disk later.
        prefs(context).edit().putInt("guide_state", state).apply();
    }

    public static void setLabelSaved(Context context, boolean saved) {
        prefs(context).edit().putBoolean("label_saved", saved).apply();
    }
}
