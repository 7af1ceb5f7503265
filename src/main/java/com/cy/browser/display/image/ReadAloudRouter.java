/*
 * Makes the activity's volume keys adjust the media stream instead of the default stream; a null
 * activity is ignored.
 */
package com.cy.browser.display.image;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Routes the volume keys of the reader's screen to the media stream that read-aloud speaks on.
 */
public class ReadAloudRouter {

    public static void useMediaVolumeKeys(Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }
}
