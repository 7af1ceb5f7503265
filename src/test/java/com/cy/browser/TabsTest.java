/*
 * Exercises the browser's tabs through its real views: a link's long-press menu, the tab switcher,
 * the new tab button and the menu's close-all item. The tab count and the current tab are checked
 * on TabManager after each step. Tab addresses are taken from the WebView shadow's last loaded
 * URL. Leaving through pause, stop and destroy saves the open tabs in preferences, and
 * Host.restart shows what the next start restores, including when restoring is turned off or the
 * saved list was already used.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.TabManager;
import com.cy.browser.utils.ConfigPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J4: tabs, the tab switcher, links opened in new or background tabs, tabs back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * The helpers below click through this same Host, so their clicks reach the activity the test
     * started.
     */
    private final Host h = new Host();

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    private static String loaded(Tab tab) {
        // Under Robolectric the WebView does not fetch pages, so the last URL the tab was told to
        // load stands for its address.
        return shadowOf(tab.getWebView()).getLastLoadedUrl();
    }

    /** A long press on a link in the page, then an item of the menu it opens. */
    private void linkMenu(Tab tab, String link, int item) {
        // Reporting an anchor hit makes the app open its link menu as a popup, which is then read
        // from the application's shadow.
        Host.longPress(tab.getWebView(), WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        h.click(menu.getContentView().findViewById(item));
    }

    /** The tab switcher, open and settled. */
    private ViewGroup switcher(BrowserActivity b) {
        h.click(b.findViewById(R.id.bottom_tabs));
        // The switcher opens with animation, so the looper is run forward before its list is read.
        settle();
        return b.findViewById(R.id.nav_tab_list);
    }

    private void settle() {
        // Runs the main-looper tasks due within one second of fake time, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabsOpenSwitchCloseAndComeBackAtTheNextStart() {
        BrowserActivity b = h.startBrowser();
        TabManager tabs = Host.presenter(b).getTabManager();
        Tab first = Host.currentTab(b);
        h.type("example.org");
        Host.pageLoaded(first, "Example");

        // The background item adds the new tab at the end but keeps the first tab current; the
        // new-tab item both adds a tab and switches to it.
        linkMenu(first, "http://example.org/a", R.id.image_menu_background);
        assertEquals(2, tabs.getTabCount());
        assertSame(first, tabs.getCurrentTab());
        assertEquals("http://example.org/a", loaded(tabs.getTabAt(1)));
        linkMenu(first, "http://example.org/b", R.id.image_menu_new_tab);
        assertEquals(3, tabs.getTabCount());
        assertSame(tabs.getTabAt(2), tabs.getCurrentTab());
        assertEquals("http://example.org/b", loaded(tabs.getCurrentTab()));
        // The tabs button shows the open tab count as its text.
        assertEquals("3", ((android.widget.TextView) b.findViewById(R.id.bottom_tabs)).getText().toString());

        // the switcher lists the three; a tap switches, x closes
        ViewGroup list = switcher(b);
        assertEquals(3, list.getChildCount());
        h.click(list.getChildAt(0));
        settle();
        assertSame(first, tabs.getCurrentTab());
        // Choosing a tab hides the switcher's container.
        assertFalse(b.findViewById(R.id.container_frame).isShown());
        list = switcher(b);
        // Closing row 1, which is not current, removes that row from the list at once and keeps
        // the first tab current.
        h.click(list.getChildAt(1).findViewById(R.id.nav_item_close));
        assertEquals(2, list.getChildCount());
        assertSame(first, tabs.getCurrentTab());
        h.click(b.findViewById(R.id.nav_new_tab));
        settle();
        assertEquals(3, tabs.getTabCount());
        assertTrue(tabs.getCurrentTab().isHomePage());
        h.click(switcher(b).getChildAt(0));
        settle();

        // leaving saves the open tabs (a start page under its default address) ...
        h.controller.pause().stop().destroy();
        // The saved list writes each address in tab order with a '^' before it, and stores the
        // start page under its asset address.
        assertEquals("^http://example.org^http://example.org/b^file:///android_asset/home/custompage.html",
                ConfigPrefs.getWebUrls(b));
        // ... and the next start opens them again, on the tab that was current
        BrowserActivity next = h.restart();
        TabManager restored = Host.presenter(next).getTabManager();
        assertEquals(3, restored.getTabCount());
        // Index 0 because the test switched back to the first tab before leaving.
        assertEquals(0, restored.getCurrentIndex());
        assertEquals("http://example.org", loaded(restored.getTabAt(0)));
        assertEquals("http://example.org/b", loaded(restored.getTabAt(1)));
        assertTrue(restored.getTabAt(2).isHomePage());

        // the menu's "close all tabs" leaves one start-page tab
        h.menu(R.id.ll_menu_more);
        // The close-all item is in the dialog that the more menu opens.
        View closeAll = ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_no_notice);
        assertTrue(closeAll.isShown() && closeAll.isClickable());
        h.click(closeAll);
        assertEquals(1, restored.getTabCount());
        assertTrue(Host.currentTab(next).isHomePage());
        assertTrue(next.findViewById(R.id.ib_index).isShown());
        assertEquals("1", ((android.widget.TextView) next.findViewById(R.id.bottom_tabs)).getText().toString());
    }

    /** At most 20 tabs; closing a tab keeps the current one, closing the current one takes its neighbour. */
    @Test
    public void tabLimitAndIndexAfterRemoval() {
        BrowserActivity b = h.startBrowser();
        TabManager tabs = Host.presenter(b).getTabManager();
        // The browser starts with one tab, so 19 more make 20, and the 21st createTab returns
        // null.
        for (int i = 1; i < 20; i++) {
            tabs.createTab("http://example.org/" + i, false);
        }
        assertNull(tabs.createTab("http://example.org/20", false));
        switcher(b);
        // At the limit, the new tab button adds nothing and shows the close tip as a toast.
        h.click(b.findViewById(R.id.nav_new_tab));
        assertEquals(20, tabs.getTabCount());
        assertEquals(b.getString(R.string.floatingbutton_close_tip), ShadowToast.getTextOfLatestToast());

        ViewGroup list = b.findViewById(R.id.nav_tab_list);
        // Makes row 3 current. Closing row 1 then shifts that same tab down to index 2.
        h.click(list.getChildAt(3));
        settle();
        Tab third = tabs.getTabAt(3);
        list = switcher(b);
        h.click(list.getChildAt(1).findViewById(R.id.nav_item_close));
        assertSame(third, tabs.getCurrentTab());
        assertEquals(2, tabs.getCurrentIndex());
        // After the first close, index 3 holds the tab that followed the current one. Closing the
        // current tab at row 2 makes that neighbour current at index 2, which leaves 20 - 2 = 18
        // tabs.
        Tab next = tabs.getTabAt(3);
        h.click(list.getChildAt(2).findViewById(R.id.nav_item_close));
        assertSame(next, tabs.getCurrentTab());
        assertEquals(2, tabs.getCurrentIndex());
        assertEquals(18, tabs.getTabCount());
    }

    /** Nothing comes back with "restore tabs" off in the settings, nor a second time without a new save. */
    @Test
    public void restoreOnlyWhenOnAndSaved() {
        BrowserActivity b = h.startBrowser();
        h.type("example.org");
        h.controller.pause().stop().destroy();
        // With restore off, the list saved by the pause above is not used, and the next start
        // shows a single start page tab.
        ConfigPrefs.setRestoreWebView(b, false);
        BrowserActivity next = h.restart();
        assertEquals(1, Host.presenter(next).getTabManager().getTabCount());
        assertTrue(Host.currentTab(next).isHomePage());

        ConfigPrefs.setRestoreWebView(b, true);
        h.type("example.org");
        h.controller.pause().stop().destroy();
        next = h.restart();
        assertEquals("http://example.org", loaded(Host.currentTab(next)));
        // killed without a pause: the list taken once is not taken again
        next = h.restart();
        assertTrue(Host.currentTab(next).isHomePage());
    }
}
