/*
 * Drives the bookmark and history screens end to end: pages are loaded into the tab through Host,
 * bookmarked from the menu, then read back from the RecyclerViews found in the screen's view tree.
 * A pick on a screen reaches the browser only when Host.deliverResult hands that screen's result
 * back, after which the tab's last loaded URL is checked. Stored entries are also read straight
 * from the database through PageDao, where type 1 marks a history record. Row titles are read from
 * laid-out child views, so only rows on screen are seen.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.core.controller.Tab;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.tormetra.publiccode.entity.UrlEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryActivityTest {
    /**
     * Two page addresses on the loopback host; nothing is fetched from them, since Host.pageLoaded
     * plays the web engine's part.
     */
    private static final String A = "http://127.0.0.1:9/a.html", B = "http://127.0.0.1:9/b.html";

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /** J5: pages load into history, the menu bookmarks one, and the entry picked on the screen loads in the tab. */
    @Test
    public void bookmarkedAndVisitedPagesComeBackFromTheScreen() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        Tab tab = Host.currentTab(browser);
        host.type(A);
        Host.pageLoaded(tab, "A");
        host.menu(R.id.ll_menu_more, R.id.ll_menu_add_bookmark);
        Activity add = host.startNext();
        // The add-bookmark screen is prefilled with the page the tab shows.
        assertEquals(A, ((EditText) add.findViewById(R.id.favorite_url)).getText().toString());
        host.click(add.findViewById(R.id.favorite_save));
        assertTrue(add.isFinishing());
        // startNext moved host.current to the bookmark screen, so it is set back before using the
        // browser's menu and title bar.
        host.current = browser;
        host.type(B);
        Host.pageLoaded(tab, "B");

        host.menu(R.id.ll_bottom_history);
        Activity screen = host.startNext();
        List<RecyclerView> pages = new ArrayList<>();
        find(screen.getWindow().getDecorView(), pages);
        // the bookmarks page and the history page (titles: the pages' addresses here)
        assertEquals(new HashSet<>(Arrays.asList(set(A), set(A, B))), new HashSet<>(Arrays.asList(titles(pages.get(0)), titles(pages.get(1)))));
        // A is in both lists, so the row is found whichever list comes second.
        host.click(row(pages.get(1), A));
        Host.deliverResult(browser, screen);
        assertEquals(A, shadowOf(tab.getWebView()).getLastLoadedUrl());

        // in the browser, the history page clears history; the bookmark stays
        host.current = browser;
        // Focus on the address opens the search screen, which carries its own bookmark and history
        // pager.
        browser.findViewById(R.id.my_url).requestFocus();
        Host.idle();
        View clear = browser.findViewById(R.id.bh_clear_history);
        assertFalse(clear.isShown());
        host.click(browser.findViewById(R.id.bh_tab_history));
        assertTrue(clear.isShown());
        host.click(clear);
        pages.clear();
        find(browser.findViewById(R.id.bh_pager), pages);
        assertEquals(new HashSet<>(Arrays.asList(set(A), set())), new HashSet<>(Arrays.asList(titles(pages.get(0)), titles(pages.get(1)))));
        // The rows seen above are only laid-out children; the adapters' counts (1 + 0) show the
        // history list is really empty.
        assertEquals(1, pages.get(0).getAdapter().getItemCount() + pages.get(1).getAdapter().getItemCount());
    }

    /** J19: storage refused at the start, the screen asks again; granted, the store moves to public storage. */
    @Test
    public void storageRefusedAtTheStartIsAskedForByTheScreen() {
        // Storage is refused at the start, so the store begins in the app's private storage.
        Host host = new Host().launch(null).agreement(true).storage(false);
        BrowserActivity browser = (BrowserActivity) host.startNext();
        Tab tab = Host.currentTab(browser);
        host.type(A);
        Host.pageLoaded(tab, "A");
        host.menu(R.id.ll_menu_more, R.id.ll_menu_add_bookmark);
        host.click(host.startNext().findViewById(R.id.favorite_save));
        host.current = browser;
        host.menu(R.id.ll_bottom_history);
        Activity screen = host.startNext();
        // Answers the dialog the history screen shows; host.current is now that screen, so the
        // system settings page is taken from it.
        host.storage(true);
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // After the grant, the database lives under the public Downloads directory of the prepared
        // shared storage.
        assertTrue(db.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
        // getBookmarks returns bookmarks and history records alike: here A's bookmark and A's
        // history entry, both moved with the store.
        assertEquals(Arrays.asList(A, A), urls(new PageDao(db, browser).getBookmarks()));
        List<RecyclerView> pages = new ArrayList<>();
        find(screen.getWindow().getDecorView(), pages);
        assertEquals(set(A), titles(pages.get(0)));
        assertEquals(set(A), titles(pages.get(1)));
    }

    /** No-trace mode and the server's site.aspx pages leave no history; with no-trace off again pages are recorded. */
    @Test
    public void historySkipsNoTraceModeAndSitePages() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        Tab tab = Host.currentTab(browser);
        // The first menu press turns no-trace on, the second (after A) turns it off again.
        host.menu(R.id.ll_menu_no_trace);
        host.type(A);
        Host.pageLoaded(tab, "A");
        host.menu(R.id.ll_menu_no_trace);
        // A site.aspx page at the configured domain, which Host.appServer points at the local
        // server.
        host.type(com.cy.browser.settings.ConfigPrefs.getInstance().getValidDomain() + "/site.aspx?siteid=1");
        Host.pageLoaded(tab, "sites");
        host.type(B);
        Host.pageLoaded(tab, "B");
        List<String> history = new ArrayList<>();
        for (UrlEntity e : new PageDao(DatabaseHelper.getInstance().getDatabase(), browser).getBookmarks()) {
            // Type 1 entries are history; bookmarks returned by the same call are skipped.
            if (e.getType() == 1) {
                history.add(e.getUrl());
            }
        }
        // Only B is recorded: A came in no-trace mode and the site page is never kept.
        assertEquals(Arrays.asList(B), history);
    }

    /** Request 0: leaving the screen with back loads nothing; result 90 without a URL only says so. */
    @Test
    public void cancelledOrEmptyPickLoadsNothing() {
        Host host = new Host();
        BrowserActivity browser = host.startBrowser();
        Tab tab = Host.currentTab(browser);
        host.menu(R.id.ll_bottom_history);
        Activity screen = host.startNext();
        host.click(screen.findViewById(R.id.backLay));
        // Back finishes the screen with whatever result it set; delivering it must load nothing.
        Host.deliverResult(browser, screen);
        host.current = browser;
        host.menu(R.id.ll_bottom_history);
        // This time the screen is not built; the started request is taken directly so a result 90
        // with an empty Intent can be injected.
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(started.intent, 90, new Intent());
        Host.idle();
        // The toast text the browser shows for a result without a URL.
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab.getWebView()).getLastLoadedUrl());
        // The tab stays on its start page after both answers.
        assertTrue(tab.isHomePage());
    }

    private static List<String> urls(List<UrlEntity> entries) {
        List<String> out = new ArrayList<>();
        for (UrlEntity e : entries) {
            out.add(e.getUrl());
        }
        return out;
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /**
     * Depth-first, in child order; a RecyclerView's own children are not searched.
     */
    private static void find(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView) {
            out.add((RecyclerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Reads only laid-out rows, so a list longer than the screen would show fewer titles than its
     * adapter holds.
     */
    private static Set<String> titles(RecyclerView list) {
        Set<String> out = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.layout_item_url_title)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the title TextView of the first row whose text equals title; throws AssertionError
     * when no row matches.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.layout_item_url_title);
            if (title.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
