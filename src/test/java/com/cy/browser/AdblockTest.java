/*
 * Runs the browser with the ad-block engine under Robolectric and checks what the current tab
 * refuses to fetch, before and after a rules update. The rules file is written before launch, so
 * the host's own empty-file step keeps it. The engine is built in the background, so the test
 * polls BrowserApplication's provider until an engine appears. Requests are put to the tab's
 * WebViewClient directly. The update is driven through the presenter's handler in a fixed order:
 * rebuild first, then hand the new engine to the tab.
 */
package com.cy.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cy.browser.core.controller.Tab;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdblockTest {
    /**
     * The same file that Host.adblockFilesInPlace creates; createNewFile leaves an existing file
     * alone, so rules written here before launch survive.
     */
    private final File rules = new File(RuntimeEnvironment.getApplication().getDir("adblock", 0), "patterns.ini");

    /** A fresh process: no ad-block engine yet. */
    @Before
    public void setUp() {
        AdblockHelper.deinit();
        BrowserApplication.adblockProvider = null;
    }

    @After
    public void tearDown() {
        // The engine and provider are process-wide statics, so they are dropped after each test as
        // well as before it.
        AdblockHelper.deinit();
        BrowserApplication.adblockProvider = null;
        Host.resetGlide();
    }

    /**
     * The library and rules are in place (as their downloads from cdn.example leave them): the
     * engine starts with consent and the tab blocks by its rules; a rules update (the download's
     * result, then the presenter's messages 5005 and 5004) rebuilds the engine and the tab takes it.
     */
    @Test
    public void engineStartsBlocksByRuleAndTakesUpdatedRules() throws Exception {
        // Written before launch, so the engine built at start reads these rules.
        Files.write(rules.toPath(), "[Subscription filters]\n||ads.example^\n".getBytes(StandardCharsets.UTF_8));
        Host h = new Host().launch(null).agreement(true);
        // The engine appears only after background work; waitFor idles the main looper between
        // polls and gives up after about 20 s.
        Host.waitFor(() -> engine() != null);
        BrowserActivity b = (BrowserActivity) h.storage(true).startNext();
        Tab tab = Host.currentTab(b);
        assertTrue(blocked(tab, "https://ads.example/banner.js", false));
        // The main-frame request matches the same rule but is not blocked, so the tab treats page
        // loads differently from subresources.
        assertFalse("a page itself is loaded", blocked(tab, "https://ads.example/", true));
        assertFalse(blocked(tab, "https://news.example/app.js", false));
        // Kept to tell the rebuilt engine apart: only a different instance counts as rebuilt.
        AdblockEngine old = engine();
        Files.write(rules.toPath(), "[Subscription filters]\n||tracker.example^\n".getBytes(StandardCharsets.UTF_8));
        // The presenter's private Handler, read by reflection, receives the two messages the
        // presenter uses for a finished rules download.
        Handler presenter = ReflectionHelpers.getField(Host.presenter(b), "handler");
        presenter.sendEmptyMessage(5005);
        // 5005 makes a new engine from the rewritten file; the loop waits until the provider holds
        // one that is not the old instance.
        Host.waitFor(() -> engine() != null && engine() != old);
        // 5004 comes only after the new engine exists, so the tab takes that engine and not the
        // old one.
        presenter.sendEmptyMessage(5004);
        Host.idle();
        assertTrue(blocked(tab, "https://tracker.example/t.js", false));
        // The old rule no longer blocks, so the update replaces the rules rather than adding to
        // them.
        assertFalse(blocked(tab, "https://ads.example/banner.js", false));
    }

    /**
     * Null when no provider has been set yet, which is also the state setUp leaves.
     */
    private static AdblockEngine engine() {
        return BrowserApplication.adblockProvider == null ? null : BrowserApplication.adblockProvider.getEngine();
    }

    /** The web engine asks the tab for a request; an answer instead of null means it is not fetched. */
    private static boolean blocked(Tab tab, String url, boolean mainFrame) {
        WebView web = tab.getWebView();
        // The request is a bare GET with no headers, not a redirect and with no gesture; any
        // non-null response counts as blocked, whatever its content.
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }) != null;
    }
}
