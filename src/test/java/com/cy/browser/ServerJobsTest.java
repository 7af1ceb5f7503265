/*
 * Drives the launcher's splash, agreement and storage steps against a local app server seeded with
 * config text, then checks what the browser builds from the server's answers. The first test waits
 * until the splash's config reply is stored in preferences before it builds the browser screen,
 * because the start page's two sections and its weather come from that reply. A typed query must
 * then load through the search address from the config. The second test seeds a file and a
 * bookmark before storage is granted, checks that both move, and checks that a newer pack is
 * fetched after a long absence. read returns null on any failure, so polling loops can call it
 * before the file exists.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.cy.browser.utils.ConfigPrefs;
import com.tormetra.publiccode.entity.UrlEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import server.AppServer;

/** J18 and J19 from the launcher, against the app server stand-in (stubs/server) with data made here. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Robolectric's application, used here for preferences, app folders and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide keeps state between tests, so it is reset after each one to stop image loads from
        // leaking into the next test.
        Host.resetGlide();
    }

    public static void write(File file, String text) throws Exception {
        // Files.write does not create missing folders, so the parent chain is made first; without
        // it, writing into a new folder would throw.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Null instead of an exception lets waitFor keep polling a file that has not been
            // written yet.
            return null;
        }
    }

    @Test
    public void startPageSearchAndStatsComeFromTheServer() throws Exception {
        // The seed has sections headed by "== name" lines. {base} stands for this server's
        // address, which the search check at the end relies on.
        AppServer server = Host.appServer("""
                == config
                {"baidusearchurl":"{base}/baidu?word=","sogousearchurl":"{base}/sogou?word=","defaultsearchurl":"{base}/s?word=",
                 "position3data":{"title":["服务站"],"url":["{base}/site"],"img":["x"],"key":["k"],"siteid":["7"],"version":["2"]},
                 "position4data":{"title":["服务导航"],"url":["{base}/nav"],"siteid":["8"],"version":["2"]},"timestamp":"0"}
                == weather
                {"status":"success","results":[{"currentCity":"杭州","pm25":42,"weather_data":[{"date":"周一：晴。","weather":"晴",
                 "dayPictureUrl":"d/qing.png","nightPictureUrl":"n/qing.png","temperature":"21 ~ 9℃"}]}]}
                """);
        Host host = new Host();
        host.launch(null).agreement(true).storage(true);
        // the splash's config request is answered before the browser screen is built
        Host.waitFor(() -> "2".equals(ConfigPrefs.getStringOrEmpty(app, "position3version")));
        BrowserActivity browser = (BrowserActivity) host.startNext();
        View page = browser.getWindow().getDecorView();
        // The weather arrives through its own request after the screen is built, so the test polls
        // for it rather than asserting at once.
        Host.waitFor(() -> Host.shown(page, "21 ~ 9℃") != null && Host.shown(page, "杭州") != null);
        assertTrue(Host.shown(page, "服务站") != null && Host.shown(page, "服务导航") != null);

        host.type("天气");
        String loaded = shadowOf(Host.currentTab(browser).getWebView()).getLastLoadedUrl();
        // The address must start with the server's address and end with the typed query
        // percent-encoded as UTF-8. Together these show the search address came from the seeded
        // config.
        assertTrue(loaded, loaded.startsWith(server.url() + "/") && loaded.endsWith("word=%E5%A4%A9%E6%B0%94"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/appstart?packagename=com.cy.browser")));
    }

    /**
     * Builds a seed whose config points the pack at the server's zip, with a pack version and one
     * file, home/version.txt, holding that version. For example, pack("2") makes version.txt read
     * "2" once the pack is unpacked.
     */
    static String pack(String version) {
        return "== config\n{\"timestamp\":\"{pack}\",\"url\":\"{base}/hwz.zip\"}\n== pack-version\n" + version
                + "\n== pack-file home/version.txt\n" + version + "\n";
    }

    @Test
    public void grantedStorageMovesOldDataAndANewPackIsFetchedOnReturn() throws Exception {
        Host.appServer(pack("1"));
        // what the app kept before storage was granted: a file in its own folder, a bookmark in its private database
        Host.prepareStorage();
        DatabaseHelper.setInitializer(null);
        File old = new File(app.getExternalFilesDir(""), "CyBrowser/photo.jpg");
        write(old, "jpeg");
        UrlEntity bookmark = new UrlEntity();
        bookmark.setUrl("http://old.example/");
        ArrayList<UrlEntity> bookmarks = new ArrayList<>();
        bookmarks.add(bookmark);
        new PageDao(DatabaseHelper.getInstance().getDatabase(), app).insertBookmarks(bookmarks);

        Host host = new Host();
        host.startBrowser();
        // Once storage is granted, the file must sit under public storage with the same bytes, and
        // the copy in the app's own folder must be gone.
        assertEquals("jpeg", read(new File(Environment.getExternalStorageDirectory(), "CyBrowser/photo.jpg")));
        assertFalse(old.exists());
        assertEquals("http://old.example/", new PageDao(DatabaseHelper.getInstance().getDatabase(), app).getBookmarks().get(0).getUrl());
        File version = new File(app.getFilesDir(), "home/version.txt");
        // The first pack arrives after start without blocking the test, so the test polls until
        // version 1 is unpacked.
        Host.waitFor(() -> "1".equals(read(version)));

        // pack 2 comes out while the app is away for six minutes
        Host.appServer(pack("2"));
        host.controller.pause().stop();
        // Writing the stored pause time 360000 ms in the past makes the return look six minutes
        // late without any real waiting. The new pack is expected only after an absence that long.
        app.getSharedPreferences("config", 0).edit().putLong("name_pausetime", System.currentTimeMillis() - 360_000).commit();
        host.controller.restart().start().resume();
        Host.waitFor(() -> "2".equals(read(version)));
    }
}
