/*
 * Checks how the start-up config fetch stores the server's answer: the default search engine,
 * section sites and versions, special links, the game domain and the review mark. The fetch helper
 * serves a config through Host's app server, calls ConfigLoader.fetchConfig and waits until
 * spbookurl holds a value unique to that call. The tests treat this as the sign that the answer is
 * stored. They then read ConfigPrefs and the page database.
 */
package com.cy.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cy.browser.Host;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final com.cy.browser.settings.ConfigPrefs settings = com.cy.browser.settings.ConfigPrefs.getInstance();
    /**
     * Counts fetch calls, so each answer carries its own last special link and a wait cannot be
     * met by an earlier answer's value.
     */
    private int fetches;

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    /** The start-up fetch with this answer; waits for its last stored part (the fifth special link). */
    private void fetch(String config) throws Exception {
        // For example, the second call serves bigimgsp "a^b^c^d^e2" and waits for spbookurl to
        // read "e2". The fourth part lands in spnewsurl, as the second test checks.
        String last = "e" + ++fetches;
        Host.appServer("== config\n{" + config + ",\"bigimgsp\":\"a^b^c^d^" + last + "\",\"timestamp\":\"0\"}\n");
        ConfigLoader.fetchConfig(app);
        Host.waitFor(() -> last.equals(ConfigPrefs.getStringOrEmpty(app, "spbookurl")));
    }

    @Test
    public void theDefaultEngineIsTheServersUnlessTheUserChoseOne() throws Exception {
        String engines = "\"baidusearchurl\":\"https://m.baidu.com/s?word=\",\"sogousearchurl\":\"https://wap.sogou.com/web?keyword=\","
                + "\"defaultsearchurl\":\"https://search.example/?q=\"";
        // With no user choice recorded, the server's defaultsearchurl is stored as the default.
        settings.setHasChangeSearchEngine(app, false);
        fetch(engines);
        assertEquals("https://search.example/?q=", settings.getDefaultSearchUrl(app));

        settings.setHasChangeSearchEngine(app, true);
        // With a user choice, the stored address is matched to the listed engine of the same host
        // and refreshed to that engine's current address. The server's default is not used.
        settings.setDefaultSearchUrl(app, "https://m.baidu.com/old?word=");
        fetch(engines);
        assertEquals("https://m.baidu.com/s?word=", settings.getDefaultSearchUrl(app));

        // The same holds for the other listed engine: an old address on its host becomes its
        // current address.
        settings.setDefaultSearchUrl(app, "https://wap.sogou.com/old?keyword=");
        fetch(engines);
        assertEquals("https://wap.sogou.com/web?keyword=", settings.getDefaultSearchUrl(app));
    }

    @Test
    public void sectionsLinksAndReviewGoIntoTheStores() throws Exception {
        DatabaseHelper.setInitializer(null);
        String site3 = "\"position3data\":{\"title\":[\"服务站\"],\"url\":[\"https://site.example/\"],\"img\":[\"i\"],\"key\":[\"k\"],\"siteid\":[\"7\"],\"version\":[\"3\"]}";
        // The first answer stores version 1 of section 4 with two sites. The second sends version
        // 2 with one site, along with section 3, restate 1 and a game domain.
        fetch("\"position4data\":{\"title\":[\"A\",\"B\"],\"url\":[\"https://a.example/\",\"https://b.example/\"],\"siteid\":[\"1\",\"2\"],\"version\":[\"1\"]}");
        fetch(site3 + ",\"restate\":\"1\",\"gamedomain\":\"games.example\","
                + "\"position4data\":{\"title\":[\"C\"],\"url\":[\"https://c.example/\"],\"siteid\":[\"3\"],\"version\":[\"2\"]}");

        // a section's new version replaces its old sites
        List<ConfigBean> nav = new PageDao(DatabaseHelper.getInstance().getDatabase(), app).getSitesByType("4");
        assertEquals(1, nav.size());
        assertEquals("https://c.example/", nav.get(0).getUrl());
        // The section's version is kept in ConfigPrefs under position4version.
        assertEquals("2", ConfigPrefs.getStringOrEmpty(app, "position4version"));
        // Section 3's titles and URLs are read back from ConfigPrefs as arrays.
        assertEquals("服务站", settings.getSiteTitles().optString(0));
        assertEquals("https://site.example/", settings.getSiteUrls().optString(0));
        assertEquals("d", ConfigPrefs.getStringOrEmpty(app, "spnewsurl"));
        assertEquals("games.example", settings.getGameDomain());
        // restate 1 in the answer marks the review as passed for the installed version.
        assertTrue(ConfigPrefs.isReviewPassed(app));
    }
}
