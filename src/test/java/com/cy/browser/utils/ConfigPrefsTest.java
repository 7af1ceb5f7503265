/*
 * Checks that ConfigPrefs ties the review mark to a version string. isReviewPassed only accepts a
 * mark made for the installed version, here the manifest's 1.0.
 */
package com.cy.browser.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cy.browser.Host;

import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigPrefsTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /** The ad gate reads the review mark of the installed version only (manifest versionName 1.0). */
    @Test
    public void reviewPassesOnlyForTheInstalledVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // With no mark stored, the gate is closed.
        assertFalse(ConfigPrefs.isReviewPassed(context));
        // A mark for another version, here 0.9, leaves the gate closed.
        ConfigPrefs.markReviewState(context, "0.9");
        assertFalse(ConfigPrefs.isReviewPassed(context));
        ConfigPrefs.markReviewState(context, "1.0");
        assertTrue(ConfigPrefs.isReviewPassed(context));
    }
}
