/*
 * Checks when AdController puts a splash or interstitial over the browser, with the SDKs' static
 * started flags set through reflection so each test starts as a new process would. A shown ad is
 * found as a view with the text "Ad" in the window, and click reports are read from the app
 * server's request log. The tests cover the cold and hot start splash and the pause interval, each
 * condition that blocks an ad, the ad platform chosen by network state, and the interstitial slot
 * chosen by device brand.
 */
package com.cy.browser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.Host;
import com.cy.browser.utils.ConfigPrefs;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.AdManagerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.AppServer;
import stubs.PlainAd;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private AppServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A fresh process: no SDK started. Review passed and click recording are stored as an earlier
     * start's server answer left them.
     */
    @Before
    public void setUp() {
        // appState 0 and cleared flags match a new process, so the cold-start path runs again in
        // every test.
        BrowserApplication.appState = 0;
        sdksStarted(false);
        server = Host.appServer(Host.CONFIG);
        // The review state is marked for the current app version, and click recording is set to
        // "1" so that a tap produces a click report.
        ConfigPrefs.markReviewState(app, ActivityStateUtil.getAppVersion(app));
        AdConfigPrefs.setRecordUserAction(app, "1");
    }

    @After
    public void tearDown() {
        sdksStarted(false);
        Host.resetGlide();
    }

    @Test
    public void coldStartAndReturnAfterPauseIntervalShowSplash() {
        Host h = new Host();
        BrowserActivity b = h.startBrowser();
        assertNotNull("cold-start splash", ad(b));
        h.click(ad(b));
        // The click report is sent off the main thread, so the request log is polled until a click
        // request names the platform.
        Host.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("/click?") && r.contains("adplatform=gdt")));
        // Running fake time forward by the ad's show time lets the ad close on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
        assertNull(ad(b));
        // back within the pause interval (5 minutes): no ad
        h.controller.pause().stop().restart().start().resume();
        Host.idle();
        assertNull(ad(b));
        h.controller.pause().stop();
        // six minutes pass
        app.getSharedPreferences("config", 0).edit().putLong("name_pausetime", ConfigPrefs.getPauseTime(app) - 6 * 60_000).commit();
        h.controller.restart().start().resume();
        Host.idle();
        assertNotNull("hot-start splash", ad(b));
        assertEquals(2, AdConfigPrefs.getSplashCount(b));
    }

    @Test
    public void noAdWithoutReviewOrWhenBlacklistedOrAdsOffOrSdksNotStarted() {
        // refusing the agreement starts no SDK
        new Host().launch(null).agreement(false);
        assertNull(AdManagerProvider.getAdManager());
        assertFalse(GMMediationAdSdk.configLoadSuccess());
        BrowserActivity b = new Host().startBrowser();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
        String review = "ReviewState" + ActivityStateUtil.getAppVersion(app);
        // The review key is "ReviewState" plus the app version; storing "0" there marks review as
        // not passed, which blocks the ad.
        app.getSharedPreferences("config", 0).edit().putString(review, "0").commit();
        assertNull(hotStartAd(b));
        ConfigPrefs.markReviewState(app, ActivityStateUtil.getAppVersion(app));
        AdConfigPrefs.setWyBlack(app, true);
        assertNull(hotStartAd(b));
        AdConfigPrefs.setWyBlack(app, false);
        ConfigPrefs.setIsShowAd(app, false);
        assertNull(hotStartAd(b));
        ConfigPrefs.setIsShowAd(app, true);
        // review passed after the SDKs were skipped at consent: they stay off in this process
        sdksStarted(false);
        assertNull(hotStartAd(b));
        sdksStarted(true);
        assertNotNull(hotStartAd(b));
    }

    /** The server's ad config is not decoded, so the default one applies: its field 7 is "0". */
    @Test
    public void splashIsGdtOnlinePangleOfflineAndInterstitialIdFollowsBrand() {
        BrowserActivity b = new Host().startBrowser();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
        // With no active network the splash comes from the other platform, which the platform
        // value in the click report shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        hotStartAd(b).performClick();
        Host.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("/click?") && r.contains("adplatform=csj")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
        // the interstitial (type 5): normal id, the standard one on a Huawei device
        String brand = Build.BRAND;
        try {
            // Type 5 is the interstitial; the first load runs with the device's own brand.
            AdController.getInstance().loadAds(b, 5);
            Host.idle();
            assertNotNull(ad(b));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
            // Build.BRAND is static, so the brand set through reflection is restored in finally;
            // otherwise it would carry over to later tests.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "HUAWEI");
            AdController.getInstance().loadAds(b, 5);
            Host.idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
        // Each interstitial load logs the slot id it used under this tag, so both the normal and
        // the brand-specific id must appear.
        String log = ShadowLog.getLogsForTag("AdInterstitial").toString();
        assertTrue(log, log.contains("rit id: gm_full_normal_slot") && log.contains("rit id: gm_full_huawei_slot"));
    }

    private static View hotStartAd(BrowserActivity b) {
        // Type 2 is the hot start load, the same path a return after the pause interval takes.
        AdController.getInstance().loadAds(b, 2);
        Host.idle();
        return ad(b);
    }

    /** The plain ad view a stand-in SDK shows over the screen, or null. */
    public static View ad(Activity a) {
        return Host.shown(a.getWindow().getDecorView(), "Ad");
    }

    /** The SDKs' started state lives in statics, which outlive a test (a process here). */
    public static void sdksStarted(boolean started) {
        // All three flags are set together so the ad manager, the initializer and the mediation
        // config report the same started state.
        ReflectionHelpers.setStaticField(AdManagerProvider.class, "initialized", started);
        ReflectionHelpers.setStaticField(AdSdkInitializer.class, "initialized", started);
        ReflectionHelpers.setStaticField(GMMediationAdSdk.class, "configLoaded", started);
    }
}
