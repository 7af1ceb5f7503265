/*
 * Checks the app's own player for page videos: playing in the page, full screen, screenshots,
 * caching on and off Wi-Fi, the floating window mode, and the page's own full-screen video with
 * swipe controls. playPageVideo serves seeded random bytes from a local HTTP server on a free port
 * and loads a watch page from the same server. It then offers the video request to the tab's web
 * view client and returns the player the web view then holds. Tests drive the player through
 * buttons found by their text and check the download database and files. Teardown stops the server
 * and clears the player library's current player.
 */
package com.cy.browser.webViewVideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.DownloadDaoHolder;
import com.media.cache.model.VideoTaskItem;
import com.sun.net.httpserver.HttpServer;
import com.tc.lib.core.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

import cn.jzvd.Jzvd;

/** J10: a page's video in the app's player (in the page or floating), its cache, screenshot, full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The bytes the server sends. Cached files are compared with them byte for byte.
     */
    private final byte[] video = new byte[200000];
    private HttpServer server;
    private String videoUrl;
    /**
     * One Host per test instance. A test that changes settings first starts the browser itself,
     * and playPageVideo reuses it.
     */
    private final Host host = new Host();
    private BrowserActivity browser;
    private Tab tab;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Jzvd.CURRENT_JZVD = null; // the player library's statics outlive the test
        Host.resetGlide();
    }

    /** The browser opens a page, the web engine loads it and the page fetches its video. */
    private MyJzvdStd playPageVideo() throws Exception {
        // The fixed seed makes the content the same on every run. The array is filled before
        // serving, so the server and the check use the same bytes.
        new Random(5).nextBytes(video);
        // Port 0 lets the system choose a free port, which is read back into videoUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v/clip.mp4", ex -> {
            // The full length is sent in the headers before the body.
            ex.sendResponseHeaders(200, video.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        videoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/clip.mp4";
        // DownloadService is registered through Host.bindable before the browser starts, so the
        // app can bind to it here.
        Host.bindable(DownloadService.class);
        // Keeps a browser that a test already started, so settings changed there still hold.
        if (browser == null) {
            browser = host.startBrowser();
        }
        // The watch page sits on the same host and port as the clip.
        browser.loadUrl(0, videoUrl.replace("v/clip.mp4", "watch.html"));
        tab = Host.currentTab(browser);
        Host.pageLoaded(tab, "Clip");
        com.cy.browser.view.BrowserWebView web = tab.getWebView();
        // Offering the clip's request to shouldInterceptRequest stands in for the engine fetching
        // the page's video. This is where the app picks it up for its player.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(videoUrl); }
            // A subresource request, not the main frame.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        Host.idle();
        return web.getMyJzvdStd();
    }

    /**
     * Depth-first search of the player's views for the first TextView whose text equals the given
     * text. It returns null when there is none, so a missing button fails at the click.
     */
    private static TextView button(ViewGroup player, String text) {
        for (int i = 0; i < player.getChildCount(); i++) {
            View child = player.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            TextView found = child instanceof ViewGroup ? button((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The cached video as the app finds it (DownloadVideoUtil) has the bytes the server sent. */
    private void assertCached() throws Exception {
        // Takes the first video task. The tests expect state 5 once caching is done.
        VideoTaskItem task = DownloadDaoHolder.getDownloadDao().getVideoTasks().get(0);
        assertEquals(5, task.getTaskState());
        // The file is located the way the app finds it, through DownloadVideoUtil, and must match
        // the served bytes exactly.
        assertArrayEquals(video, Files.readAllBytes(DownloadVideoUtil.getDownloadedVideo(task).toPath()));
    }

    @Test
    public void thePageVideoPlaysInThePageGoesFullScreenTakesAScreenshotAndCaches() throws Exception {
        // network(true, false) is the state these tests use for Wi-Fi, and (false, true) the state
        // for being off it.
        Host.network(true, false);
        MyJzvdStd player = playPageVideo();
        // The player becomes the library's current player. It sits two levels under the web view's
        // parent, inside the page area.
        assertSame(player, Jzvd.CURRENT_JZVD);
        assertSame(tab.getWebView().getParent(), player.getParent().getParent());

        host.click(player.fullscreenButton);
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        // Back leaves full screen rather than the page.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);

        // a screenshot before the picture has its surface: no picture, nothing saved
        View badge = browser.findViewById(R.id.bottom_menu_badge);
        host.click(button(player, "截图"));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_download_img));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_close));
        // the screenshot: the system gives the player's picture its surface; the dialog is closed at once
        player.textureView.setSurfaceTexture(new SurfaceTexture(0));
        // The badge is still hidden, so the first screenshot saved nothing.
        assertNotEquals(View.VISIBLE, badge.getVisibility());
        host.click(button(player, "截图"));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_download_img));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_close));
        // Saving finishes after the clicks, so the test polls until the bottom badge shows. It
        // then expects exactly one non-empty jpg in the cache directory.
        Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        File[] saved = new File(AppConfig.cacheDirPath).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        TextView cache = button(player, "缓存");
        host.click(cache);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(tab.getWebView().getTitle(), text(dialog, R.id.tv_video_name)); // the engine's page title
        host.click(dialog.findViewById(R.id.bt_sure));
        // The cache button's label changes once the download is done, and the test polls for it
        // before reading the file.
        Host.waitFor(() -> "已缓存".contentEquals(cache.getText()));
        assertCached();
    }

    @Test
    public void offWifiTheVideoCacheWaitsForWifi() throws Exception {
        Host.network(false, true);
        MyJzvdStd player = playPageVideo();
        host.click(button(player, "缓存"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Off Wi-Fi, the dialog shows its notice and the cancel button offers to wait for Wi-Fi.
        // Taking it stores the task in state 7 instead of finishing it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rela_notify).getVisibility());
        assertEquals("等待WIFI时缓存", text(dialog, R.id.bt_cancel));
        host.click(dialog.findViewById(R.id.bt_cancel));
        assertEquals(7, DownloadDaoHolder.getDownloadDao().getVideoTasks().get(0).getTaskState());

        // network changes count from 3 s after the download service came up: they pass
        AppConfig.lastCheckTime -= 3000;
        // Switching to Wi-Fi and announcing the change moves the waiting task on to state 5.
        Host.network(true, false);
        Host.networkChanged(ConnectivityManager.TYPE_WIFI);
        Host.waitFor(() -> DownloadDaoHolder.getDownloadDao().getVideoTasks().get(0).getTaskState() == 5);
        assertCached();
    }

    @Test
    public void withTheFloatingSettingThePlayerIsAWindowOfItsOwnAndCloseRemovesIt() throws Exception {
        Host.network(true, false);
        browser = host.startBrowser();
        // The floating setting is switched on in the settings screen. That screen is closed with
        // its back view, and its result is delivered to the browser before any video plays.
        host.menu(R.id.ll_menu_setting);
        android.app.Activity settings = host.startNext();
        host.click(settings.findViewById(R.id.setting_video_float)).click(settings.findViewById(R.id.backLay));
        Host.deliverResult(browser, settings);
        // host.current is pointed back at the browser, so later clicks and keys go to it.
        host.current = browser;
        MyJzvdStd player = playPageVideo();
        // The shadow window manager lists the views added as windows. The player's parent must be
        // among them, and the close button must remove it.
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        View window = (View) player.getParent();
        assertTrue(windows.getViews().contains(window));
        host.click(button(player, "关闭"));
        assertFalse(windows.getViews().contains(window));
    }

    @Test
    public void thePagesOwnFullScreenVideoTakesSwipesForBrightnessAndVolume() throws Exception {
        Host.network(true, false);
        browser = host.startBrowser();
        browser.loadUrl(0, "http://127.0.0.1:9/watch.html");
        tab = Host.currentTab(browser);
        // One-element arrays let the lambdas record whether each hide callback ran.
        boolean[] hidden = {false};
        View page = new View(browser);
        // The page's own full-screen request hands its view to the chrome client, which must place
        // it in the video container.
        shadowOf(tab.getWebView()).getWebChromeClient().onShowCustomView(page, () -> hidden[0] = true);
        Host.idle();
        assertSame(browser.findViewById(R.id.video_container), page.getParent());

        // A swipe up on the touch layer raises the window brightness above half. A swipe on the
        // content frame then raises the music volume.
        swipeUp(browser.findViewById(R.id.full_screen_touch_layout));
        float brightness = browser.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0.5f);
        AudioManager audio = browser.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        swipeUp(browser.findViewById(R.id.content_frame));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // the page asks again: refused, and the video stays shown
        boolean[] again = {false};
        // A second request is refused at once by running its callback, while the first view stays
        // shown.
        shadowOf(tab.getWebView()).getWebChromeClient().onShowCustomView(new View(browser), () -> again[0] = true);
        assertTrue(again[0]);
        assertTrue(page.isShown());

        // Back ends the page's full screen: the first callback runs, and the container is gone.
        // Brightness returns to a negative value, which in window attributes means no override.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(hidden[0]);
        assertEquals(View.GONE, browser.findViewById(R.id.video_container).getVisibility());
        assertTrue(browser.getWindow().getAttributes().screenBrightness < 0);
    }

    /** The user's finger moves up across the view. */
    private static void swipeUp(View view) {
        // All events share one down time. Down is at y 400, the moves go from 380 to 200 in steps
        // of 20 at 20 to 200 ms, and up is at 300 ms. Each move is 20 px per 20 ms along x 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 200; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 200, 0));
        // Lets any posted reaction to the gesture run before the caller reads brightness or
        // volume.
        Host.idle();
    }
}
