/*
 * Checks the bridge between a game page's script and the ads. A shortcut intent opens the game
 * screen, whose web view exposes a JsBridge object. The test calls it as the page would and reads
 * the script the app evaluates back. Setup marks the review passed for the installed version and
 * starts from SDKs not started. Teardown clears the blacklist flag and resets the SDK state, so
 * tests stay independent. The ads are PlainAd stubs: idling the main looper for PlainAd.SHOW_MS
 * plays one to its end.
 */
package com.cy.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.cy.browser.ads.AdControllerTest;
import com.ld.app.yiliubagame.JsBridgeManager;
import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.AppServer;
import stubs.PlainAd;

@RunWith(RobolectricTestRunner.class)
public class RewardAdBridgeTest {
    private AppServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AdControllerTest.sdksStarted(false);
        server = Host.appServer(Host.CONFIG);
        // The mark uses the version read from the app, since the ad gate accepts a mark for no
        // other version.
        ConfigPrefs.markReviewState(app, ActivityStateUtil.getAppVersion(app));
    }

    @After
    public void tearDown() {
        AdConfigPrefs.setWyBlack(app, false);
        AdControllerTest.sdksStarted(false);
        Host.resetGlide();
    }

    /** A game shortcut opens the game; its page asks for ads and hears back when each ends. */
    @Test
    public void gamePageAdsCallBackIntoPage() {
        Intent shortcut = new Intent().putExtra("url", "https://h5.games.example/game/1").putExtra("isShortCut", 1);
        // The shortcut carries the game address and isShortCut 1. The agreement and storage steps
        // are answered yes. The first startNext moves past the screen before the game, and the
        // second gives the game.
        Host h = new Host().launch(shortcut).agreement(true).storage(true);
        h.startNext();
        PlayActivity game = (PlayActivity) h.startNext();
        WebView web = game.findViewById(R.id.game_webview);
        // The JsBridge object is taken from the web view's registered interfaces, the same one
        // page scripts call.
        PlayActivity.JsBridge page = (PlayActivity.JsBridge) shadowOf(web).getJavascriptInterface("JsBridge");
        // 1 full-screen video, 2 splash, 3 reward video: each watched to its end reports 1
        for (int type = 1; type <= 3; type++) {
            page.loadAd(type, "a", "b");
            Host.idle();
            assertNotNull(AdControllerTest.ad(game));
            // Idling for the stub's show time ends the ad. The page then gets the callback with
            // the type, both strings it passed, and 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
            assertEquals("javascript:game_self.finish_game_ad_callback(" + type + ", \"a\", \"b\", 1)",
                    shadowOf(web).getLastEvaluatedJavascript());
        }
        // the page preloads a reward video, then has it shown and its tracking URL called
        page.rewardVideo("{}");
        Host.idle();
        assertEquals("javascript:VLION_JSSDK_EVENT.onLoadVideo()", shadowOf(web).getLastEvaluatedJavascript());
        // The render call carries a tracking URL on the test server. The app must request it, and
        // the waitFor below polls until the server has seen /render.
        page.renderAd("{\"tracking_data\":{\"render_ad\":[\"" + server.url() + "/render\"]}}");
        Host.idle();
        assertEquals("javascript:VLION_JSSDK_EVENT.onVideoPlayStart()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
        assertEquals("javascript:VLION_JSSDK_EVENT.onVideoClosed()", shadowOf(web).getLastEvaluatedJavascript());
        Host.waitFor(() -> server.requests().contains("/render"));
        // a blacklisted user gets no ad and the page no answer
        AdConfigPrefs.setWyBlack(app, true);
        page.loadAd(1, "c", "d");
        // With the blacklist set, no ad is made. The last script is still the earlier
        // onVideoClosed, so nothing new reached the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAd.SHOW_MS));
        assertNull(AdControllerTest.ad(game));
        assertEquals("javascript:VLION_JSSDK_EVENT.onVideoClosed()", shadowOf(web).getLastEvaluatedJavascript());
        // the page hears of the reward only when the SDK verified it
        RewardAdBridge bridge = ReflectionHelpers.getField(JsBridgeManager.getInstance().getCallback(), "this$0");
        TTRewardVideoAd.RewardAdInteractionListener sdk = ReflectionHelpers.getField(bridge.rewardVideoAd, "listener");
        // An unverified reward leaves the page's last script unchanged.
        sdk.onRewardVerify(false, 0, "", 1, "not verified");
        Host.idle();
        assertEquals("javascript:VLION_JSSDK_EVENT.onVideoClosed()", shadowOf(web).getLastEvaluatedJavascript());
        // A verified reward is passed on to the page as onRewardVerify.
        sdk.onRewardVerify(true, 1, "", 0, "");
        Host.idle();
        assertEquals("javascript:VLION_JSSDK_EVENT.onRewardVerify()", shadowOf(web).getLastEvaluatedJavascript());
    }
}
