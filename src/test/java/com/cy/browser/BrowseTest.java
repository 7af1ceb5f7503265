/*
 * Exercises the browser's title bar, search screen and navigation controls with Host simulating
 * the user and the web engine. Typed text is entered through Host.type and the outcome is read as
 * the tab WebView's last loaded URL, so each check sees only what the app asked the engine to
 * load. Page progress and finish are fed through the WebView's clients by hand, and the back key
 * chain relies on the main looper's fake clock being advanced with idleFor to cross the exit
 * window.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.browser.core.controller.Tab;
import com.cy.browser.settings.ConfigPrefs;
import com.cy.browser.view.HistoryView;
import com.cy.browser.view.NewSearchScreen;
import com.cy.browser.view.dialog.ExitDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J2 (typing in the title bar) and J3 (back, forward, reload, stop, progress, the back key). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /**
     * The address last passed to the tab's WebView, as Robolectric's shadow recorded it; null if
     * nothing was loaded.
     */
    private static String loaded(Tab tab) {
        return shadowOf(tab.getWebView()).getLastLoadedUrl();
    }

    /**
     * Only direct children are searched; returns the first child of that type, or null.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void typedAddressOrWordsLoadInTheTabWithSuggestionsWhileTyping() {
        Host h = new Host();
        BrowserActivity b = h.startBrowser();
        Tab tab = Host.currentTab(b);
        h.type("example.org");
        // A bare host gets the http scheme added.
        assertEquals("http://example.org", loaded(tab));
        Host.pageLoaded(tab, "Example Domain");
        // the web view's title is the engine's (none here): the address stands for it
        assertEquals("http://example.org", ((TextView) b.findViewById(R.id.my_url)).getText().toString());

        // a tap on the address opens the search screen; typed text brings the history's matches
        b.findViewById(R.id.my_url).requestFocus();
        Host.idle();
        ViewGroup top = b.findViewById(R.id.top_layout);
        // NewSearchScreen is added into the top layout as a child, so it is looked up there rather
        // than by id.
        assertTrue(child(top, NewSearchScreen.class).isShown());
        EditText input = b.findViewById(R.id.input_edit_id);
        input.setText("exam");
        Host.idle();
        // the input bar lies over the page's address bar, opaque, and shows what is typed
        View inputBar = b.findViewById(R.id.inputbar_view);
        ViewGroup bars = (ViewGroup) inputBar.getParent();
        assertTrue(inputBar.isShown());
        // A higher index in the same parent is drawn later, so the input bar lies above the
        // website bar.
        assertTrue(bars.indexOfChild(inputBar) > bars.indexOfChild(b.findViewById(R.id.website_view)));
        // Alpha 255 is fully opaque, so the page's address bar does not show through.
        assertEquals(255, ((ColorDrawable) inputBar.getBackground()).getAlpha());
        assertEquals("exam", input.getText().toString());
        // The one page in history matches the typed prefix, so the history list has exactly one
        // entry.
        assertEquals(1, child(top, HistoryView.class).getAdapter().getItemCount());

        input.setText("hello world");
        h.key(KeyEvent.KEYCODE_ENTER);
        // Words are appended to the configured default search URL, encoded with %20 for spaces.
        assertEquals(ConfigPrefs.getInstance().getDefaultSearchUrl(b) + "hello%20world", loaded(tab));
        // The search loads in the same tab rather than opening a new one.
        assertSame(tab, Host.currentTab(b));
        assertFalse(child(top, NewSearchScreen.class).isShown());
    }

    /** What the title bar makes of typed text: an address, or words for the search engine. */
    @Test
    public void urlOrSearchDecision() {
        Host h = new Host();
        BrowserActivity b = h.startBrowser();
        Tab tab = Host.currentTab(b);
        String search = ConfigPrefs.getInstance().getDefaultSearchUrl(b);
        // Each pair is typed text and the address expected to load; the first string is also the
        // assertion's message. Examples: an IP with a port is an address, a name with no dot or an
        // IP with an octet above 255 is searched, non-ASCII text is percent-encoded as UTF-8, and
        // reserved characters are escaped (+ to %2B, & to %26, # to %23, % to %25).
        String[][] cases = {
                {"https://example.org/a?b=1", "https://example.org/a?b=1"},
                {"example.org/path", "http://example.org/path"},
                {"127.0.0.1:8080", "http://127.0.0.1:8080"},
                {"localhost", search + "localhost"},
                {"300.1.1.1", search + "300.1.1.1"},
                {"新闻.com", search + "%E6%96%B0%E9%97%BB.com"},
                {"how to use example.com", search + "how%20to%20use%20example.com"},
                {"c++ & c# 100%", search + "c%2B%2B%20%26%20c%23%20100%25"},
                {"www.baidu.com", ConfigPrefs.getInstance().getBaiduSearchUrl(b)},
        };
        for (String[] c : cases) {
            h.type(c[0]);
            // Every case types into the same tab, so each check reads only the address the last
            // typing loaded.
            assertEquals(c[0], c[1], loaded(tab));
        }
        // paste and go: clipboard words are searched as typed words are
        b.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "c++ & c#"));
        ((EditText) b.findViewById(R.id.input_edit_id)).getCustomInsertionActionModeCallback()
                .onActionItemClicked(null, new RoboMenuItem(R.id.paste_go));
        // Paste and go is checked against an address written here rather than one taken from
        // ConfigPrefs.
        assertEquals("https://www.baidu.com/s?wd=c%2B%2B%20%26%20c%23", loaded(tab));
    }

    @Test
    public void backForwardReloadStopAndProgress() {
        Host h = new Host();
        BrowserActivity b = h.startBrowser();
        Tab tab = Host.currentTab(b);
        WebView web = tab.getWebView();
        h.type("example.org");
        // The page start and 40% progress are fed in by hand so the progress bar and the stop
        // button can be seen mid-load.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.org/", null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        Host.idle();
        assertEquals(40, progress(b));
        assertTrue(b.findViewById(R.id.myStopload).isShown());
        assertFalse(b.findViewById(R.id.myReload).isShown());
        h.click(b.findViewById(R.id.myStopload));
        // Stopping hides the progress bar.
        assertFalse(b.findViewById(R.id.progress).isShown());
        Host.pageLoaded(tab, "Example");
        // The page's next start and 100% progress, fed by pageLoaded, show the bar again and swap
        // stop for reload.
        assertTrue(b.findViewById(R.id.progress).isShown());
        assertTrue(b.findViewById(R.id.myReload).isShown());
        assertFalse(b.findViewById(R.id.myStopload).isShown());
        h.click(b.findViewById(R.id.myReload));
        // Reload, back and forward are counted on the WebView's shadow, so each button is checked
        // to reach the engine exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        h.type("example.net");
        Host.pageLoaded(tab, "Net");
        h.click(b.findViewById(R.id.bottom_back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        h.click(b.findViewById(R.id.bottom_forward));
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    /**
     * The back key closes what is open first (tab switcher, search screen), then goes back in the
     * page, then to the start page, then asks before leaving; with the question off in the
     * settings, two presses within 2 s leave.
     */
    @Test
    public void backKeyChain() {
        Host h = new Host();
        BrowserActivity b = h.startBrowser();
        Tab tab = Host.currentTab(b);
        h.type("example.org");
        Host.pageLoaded(tab, "Example");
        h.click(b.findViewById(R.id.bottom_tabs));
        View switcher = b.findViewById(R.id.container_frame);
        assertTrue(switcher.isShown());
        h.key(KeyEvent.KEYCODE_BACK);
        // The switcher closes with an animation, so the fake clock is moved on before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(switcher.isShown());
        b.findViewById(R.id.my_url).requestFocus();
        Host.idle();
        // With the search screen open, back only closes it; the page stays.
        h.key(KeyEvent.KEYCODE_BACK);
        assertFalse(tab.isHomePage());
        assertFalse(child((ViewGroup) b.findViewById(R.id.top_layout), NewSearchScreen.class).isShown());
        // With no page history before it, back goes to the start page.
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(tab.isHomePage());
        h.key(KeyEvent.KEYCODE_BACK);
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the exit dialog and the activity keeps running.
        h.click(dialog.findViewById(R.id.permission_negative));
        assertFalse(b.isFinishing());

        // the menu's settings turn the question off
        h.menu(R.id.ll_menu_setting);
        android.app.Activity settings = h.startNext();
        h.click(settings.findViewById(R.id.setting_exit_dialog));
        settings.finish();
        // The settings screen is finished by hand and its result handed back, as leaving it would.
        Host.deliverResult(b, settings);
        h.current = b;

        h.key(KeyEvent.KEYCODE_BACK);
        assertEquals(b.getString(R.string.second_eixt_app), ShadowToast.getTextOfLatestToast());
        // 3 s passes the 2 s window, so the next press only starts a new window and shows the
        // toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        h.key(KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(b.isFinishing());
        // Pressed 1 s after the previous one, inside the window, so the activity finishes.
        h.key(KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(b.isFinishing());
    }

    private static int progress(BrowserActivity b) {
        // The progress view's private progress field, read by reflection.
        return ReflectionHelpers.<Integer>getField(b.findViewById(R.id.progress), "progress");
    }
}
