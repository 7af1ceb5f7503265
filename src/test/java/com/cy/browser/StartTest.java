/*
 * Goes through the launcher's agreement and storage prompts with each possible answer and checks
 * what the app has set up afterwards. Accepting both records consent and permission, starts the
 * ad-block helper, and opens a single start page tab. Refusing the agreement finishes the launcher
 * without starting the next screen and leaves the helper off. Refusing storage still reaches the
 * browser, with the permission flag false.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cy.browser.utils.ConfigPrefs;
import com.tormetra.publiccode.util.AdConfigPrefs;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void agreementThenStorageOpensBrowserWithStartPage() {
        AdblockHelper.deinit(); // an earlier test's start
        BrowserActivity browser = new Host().startBrowser();
        assertTrue(AdConfigPrefs.isAgreementAccepted(browser));
        assertTrue(AdblockHelper.get().isInit());
        assertTrue(ConfigPrefs.getIsHavePermission(browser));
        assertTrue(Host.currentTab(browser).isHomePage());
        assertEquals(1, Host.presenter(browser).getTabManager().getTabCount());
    }

    /**
     * Refused, the agreement ends the app with no SDK started; the storage question refused, the
     * browser opens without the public storage.
     */
    @Test
    public void refusals() {
        // The helper's state is static and outlives a test, so it is cleared first; otherwise
        // isInit could be true from an earlier start.
        AdblockHelper.deinit();
        Host h = new Host().launch(null).agreement(false);
        assertTrue(h.current.isFinishing());
        // No next activity recorded shows that the browser was never launched after the refusal.
        assertNull(shadowOf(h.current).getNextStartedActivity());
        assertFalse(AdConfigPrefs.isAgreementAccepted(h.current));
        assertFalse(AdblockHelper.get().isInit());

        h = new Host().launch(null).agreement(true).storage(false);
        BrowserActivity browser = (BrowserActivity) h.startNext();
        assertFalse(ConfigPrefs.getIsHavePermission(browser));
        assertTrue(Host.currentTab(browser).isHomePage());
    }
}
