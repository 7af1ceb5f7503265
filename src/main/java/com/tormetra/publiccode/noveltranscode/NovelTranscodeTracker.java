/*
 * Records the guide's end in the same "novel_transcode" preferences as NovelTranscodeConfig, under
 * its own guide_done key.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

/**
 * Gate of the reader guide. Action 0 asks whether the guide may still advance on its own; it may
 * until action 1 (the reader was opened, or the guide ran out) is recorded.
 */
public class NovelTranscodeTracker {

    public static boolean tryAction(Context context, int action) {
        if (action == 1) {
            context.getSharedPreferences("novel_transcode", 0).edit().putBoolean("guide_done", true).apply();
            return true;
        }
        // Any action other than 1 is a query and changes nothing; once guide_done is set it
        // answers false for good.
        return !context.getSharedPreferences("novel_transcode", 0).getBoolean("guide_done", false);
    }
}
