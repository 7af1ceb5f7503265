/*
 * Checks, under Robolectric, the items the browser adds to each tab web view's floating
 * text-selection menu: copy, web search and open as address. The pick helper starts a floating
 * action mode on the tab's view with a callback that adds one item of its own, runs the item whose
 * title matches, and then answers the page's selection query with a JSON-quoted string, so the
 * chosen item acts on that text. The test then checks the clipboard, the search intent handed back
 * to the running activity, and the new tab with the loaded address.
 */
package com.cy.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.cy.browser.BrowserActivity;
import com.cy.browser.Host;
import com.cy.browser.view.BrowserWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J15: the text selection menu the factory gives every tab's web view. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWebViewFactoryTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /** The web engine opens its selection menu over selected text; the user picks label. */
    private static void pick(BrowserWebView web, String label, String selected) {
        // The callback plays the web engine's part. Its one extra item means the wanted item is
        // found by title, not by position.
        ActionMode mode = web.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode m, Menu menu) {
                menu.add("engine item");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode m, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode m, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode m) {
            }
        }, ActionMode.TYPE_FLOATING);
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (label.equals(menu.getItem(i).getTitle().toString())) {
                // Running the item as a tap would makes the handler ask the page for its selection
                // by script, and that script's callback is answered below.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // the page answers what is selected
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(selected));
        // Host.idle lets the queued work run, so clipboard, intents and tabs are in place before
        // the caller's asserts.
        Host.idle();
    }

    @Test
    public void selectionMenuCopiesSearchesAndOpens() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        ActivityController<?> system = host.controller;
        BrowserWebView web = Host.currentTab(browser).getWebView();

        pick(web, "复制", "some words");
        ClipboardManager clipboard = browser.getSystemService(ClipboardManager.class);
        assertEquals("some words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying opens no tab, so the count stays at the single start tab.
        assertEquals(1, Host.presenter(browser).getTabManager().getTabCount());

        pick(web, "网页搜索", "words");
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), search.getComponent().getClassName());
        // The search is started as an intent for BrowserActivity itself. Handing it to the running
        // activity through newIntent makes the current tab load the search address.
        system.newIntent(search);
        Host.idle();
        String searched = shadowOf(Host.currentTab(browser).getWebView()).getLastLoadedUrl();
        // Only the prefix and the end are checked. Whatever engine is configured, the selected
        // words must be the last query value.
        assertTrue(searched, searched.startsWith("https://www.") && searched.endsWith("=words"));

        pick(web, "打开网址", "127.0.0.1:9/b.html");
        assertEquals(2, Host.presenter(browser).getTabManager().getTabCount());
        assertEquals("http://127.0.0.1:9/b.html", shadowOf(Host.currentTab(browser).getWebView()).getLastLoadedUrl());
    }
}
