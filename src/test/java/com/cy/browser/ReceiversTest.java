/*
 * One test walks the browser and then the game screen through a sequence of LocalBroadcastManager
 * events. The later steps depend on the earlier ones, since the game screen is only in front after
 * the ad broadcast.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ld.app.yiliubagame.PlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /**
     * In-process broadcasts: a download event is shown while the browser is in front, a local page
     * file opens in the browser, a game ad opens the game (counted as "game" + (index + 1)), and a
     * download event is dropped while the game is in front.
     */
    @Test
    public void broadcastsOpenFileAndGameAndReachBrowserOnly() {
        Host h = new Host();
        BrowserActivity b = h.startBrowser();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);
        local.sendBroadcast(download("a.apk", 1));
        // Local broadcasts are delivered through the main looper, so each send is followed by idle
        // before checking.
        Host.idle();
        assertEquals("a.apk 下载完成", ShadowToast.getTextOfLatestToast());
        local.sendBroadcast(new Intent("open_Html_Js").putExtra("filepath", "/sdcard/page.html"));
        Host.idle();
        // The file broadcast starts the browser activity rather than loading the page directly.
        // The test passes that intent to the running browser through newIntent, as delivery to an
        // activity already open would.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        h.controller.newIntent(open);
        Host.idle();
        assertEquals("file:///sdcard/page.html", shadowOf(Host.currentTab(b).getWebView()).getLastLoadedUrl());
        // index arrives as the text "4" and is logged as game5, one more than the index.
        local.sendBroadcast(new Intent("com.tormetra.novel.ad").putExtra("adUrl", "https://h5.games.example/game/5").putExtra("index", "4"));
        Host.idle();
        PlayActivity game = (PlayActivity) h.startNext();
        assertEquals("https://h5.games.example/game/5", shadowOf((WebView) game.findViewById(R.id.game_webview)).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").stream().anyMatch(l -> "game5".equals(l.msg)));
        // This is the toast count before the second download broadcast; an unchanged count
        // afterwards means that broadcast showed nothing.
        int toasts = ShadowToast.shownToastCount();
        local.sendBroadcast(download("b.apk", 2));
        Host.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static Intent download(String name, int type) {
        // filetype is an int extra; the path is the name under /sdcard/.
        return new Intent("MY_NEW_LIFEFORM").putExtra("filename", name).putExtra("filepath", "/sdcard/" + name).putExtra("filetype", type);
    }
}
