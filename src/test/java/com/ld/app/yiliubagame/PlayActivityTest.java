/*
 * Drives one Robolectric run through the game flow: a Host launched with a "url" extra, with
 * agreement(true) and storage(true) set, starts activities in turn, and the second must be
 * GameListActivity showing that url. The test then calls the page's JsBridge directly, as the
 * page's script would, to store a score and to share. Last, it sends the local ad broadcast that
 * must open PlayActivity on the broadcast's adUrl. All steps share one Host and one ConfigPrefs
 * instance, so their order matters.
 */
package com.ld.app.yiliubagame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cy.browser.Host;
import com.cy.browser.R;
import com.cy.browser.settings.ConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20: the game list and play screens open their intents' URLs and serve the page's JsBridge. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void gameScreensOpenTheirUrlsWithTheBridge() {
        // The url comes from the configured game domain rather than a fixed host, so the
        // assertions follow whatever ConfigPrefs holds.
        String listUrl = "http://" + ConfigPrefs.getInstance().getGameDomain() + "/list.html";
        Host host = new Host().launch(new Intent().putExtra("url", listUrl)).agreement(true).storage(true);
        // The first activity Host starts is not checked; only the second one must be the list
        // screen.
        host.startNext();
        Activity list = host.startNext();
        assertEquals(GameListActivity.class, list.getClass());
        WebView web = list.findViewById(R.id.game_webview);
        assertEquals(listUrl, shadowOf(web).getLastLoadedUrl());

        // Robolectric's shadow keeps each interface under the name it was added with, so this cast
        // also asserts that the list screen registers a PlayActivity.JsBridge as "JsBridge".
        PlayActivity.JsBridge bridge = (PlayActivity.JsBridge) shadowOf(web).getJavascriptInterface("JsBridge");
        bridge.setString("gamescore", "12");
        // The empty default makes a missing write fail as "" rather than null.
        assertEquals("12", ConfigPrefs.getInstance().getString("gamescore", ""));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package named com.tencent.mm is registered before the share so that package lookups
        // made during share find it.
        shadowOf(list.getPackageManager()).installPackage(weChat);
        bridge.share(1, "Game", "", listUrl, "");
        // Idling first lets any work posted by share run before the latest toast is read; "分享成功"
        // means the share succeeded.
        Host.idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The broadcast goes through the application's LocalBroadcastManager, and index is passed
        // as the string "0", not an int.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.tormetra.novel.ad")
                .putExtra("adUrl", "http://127.0.0.1:9/play.html").putExtra("index", "0"));
        Host.idle();
        // The play screen is the next activity started after the broadcast has been handled.
        Activity play = host.startNext();
        assertEquals(PlayActivity.class, play.getClass());
        assertEquals("http://127.0.0.1:9/play.html", shadowOf((WebView) play.findViewById(R.id.game_webview)).getLastLoadedUrl());
    }
}
