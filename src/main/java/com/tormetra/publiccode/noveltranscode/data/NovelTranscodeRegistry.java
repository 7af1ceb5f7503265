/*
 * Keeps one static Listener, null until set, through which the novel database finds its path.
 */
package com.tormetra.publiccode.noveltranscode.data;

/**
 * Tells the novel database where to live. Until a listener is set (at start, after the storage
 * answer) it lives in the app's private storage.
 */
public class NovelTranscodeRegistry {

    public interface Listener {
        String getDatabasePath();
    }

    private static Listener listener;

    /** The next NovelDatabaseHelper.getInstance opens the database at the listener's path. */
    public static synchronized void setListener(Listener newListener) {
        // Both accessors synchronize on the class, so a path set on one thread is seen by a later
        // get on another.
        listener = newListener;
    }

    public static synchronized Listener getListener() {
        return listener;
    }
}
