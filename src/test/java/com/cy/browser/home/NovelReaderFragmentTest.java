/*
 * Robolectric tests of the novel reader that turns a chapter web page into paged book text. A JDK
 * HttpServer on a free local port serves chapter pages and catalogue pages, all built by html().
 * load() plays the web engine: it fetches the URL the web view last asked for, fires page started
 * and finished, then calls the named JS-bridge method with a canned JSON answer from chapter() or
 * catalogue(). The flow is open(), then page(n) for each chapter the reader asks for, with taps,
 * keys and clicks driving the pages and panels in between. The fields h, b and tab are set by
 * open() and read by every helper. The ReaderSettings singleton is cleared before each test.
 */
package com.cy.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BrowserActivity;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.reader.ReaderSettings;
import com.cy.browser.yuedu.page.NovelPageController;
import com.cy.browser.yuedu.page.PageView;
import com.cy.browser.yuedu.service.ReadAloudService;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeConfig;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.NovelDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * J12: a chapter page read as a book, from a local server. The web engine's part (a page loads,
 * its script answers the JS bridge) is played here with what each served page gives.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelReaderFragmentTest {
    /**
     * The local server. It is stopped in tearDown so its port and thread do not outlive the test.
     */
    private HttpServer server;
    /**
     * Chapter URLs are base plus "n.html". The same string is used as the catalogue URL, which is
     * why it ends with a slash.
     */
    private String base;
    private Host h;
    private BrowserActivity b;
    private Tab tab;

    @Before
    public void setUp() throws Exception {
        // Clearing the settings first makes this test's app read them from storage anew rather
        // than reuse an earlier test's instance.
        resetSettings();
        // Port 0 lets the system choose a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every path is answered 200 by html() with the exact body length. Closing the body
            // stream ends the exchange.
            byte[] body = html(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/book/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        Host.resetGlide();
    }

    // ---- the served book: chapters 1..3 (5 in the catalogue's second page) ----

    private static String paragraph(int n, int i) {
        return "第" + n + "章第" + i + "段，这是一段用来排版的正文文字，读来平平无奇。";
    }

    private static String html(String path) {
        StringBuilder s = new StringBuilder("<html><body>");
        if (path.endsWith(".html") && !path.contains("index")) {
            // The chapter number is every digit in the path put together: "/book/12.html" gives
            // 12. Paths containing "index" are left to the catalogue branch, so "index_2.html" is
            // not read as chapter 2.
            int n = Integer.parseInt(path.replaceAll("\\D", ""));
            s.append("<h1>第").append(n).append("章</h1><div>");
            for (int i = 0; i < 80; i++) {
                s.append(paragraph(n, i)).append("<br>");
            }
            s.append("</div><a href=\"").append(n + 1).append(".html\">下一章</a><a href=\"./\">目录</a>");
        } else {
            // Any other path is a catalogue page: "index_2" lists chapters 4 and 5, and every
            // other path, including the bare "/book/", lists chapters 1 to 3.
            for (int n = path.contains("index_2") ? 4 : 1; n <= (path.contains("index_2") ? 5 : 3); n++) {
                s.append("<li><a href=\"").append(n).append(".html\">第").append(n).append("章</a></li>");
            }
        }
        return s.append("</body></html>").toString();
    }

    /** The chapter script's answer for chapter n (the book ends at 3). */
    private String chapter(int n) {
        // The same eighty paragraphs as the served HTML, one per line, so spoken or paged text can
        // be compared with paragraph().
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            text.append(paragraph(n, i)).append('\n');
        }
        Map<String, String> m = new HashMap<>();
        m.put("title", "第" + n + "章");
        m.put("content", text.toString());
        m.put("currentUrl", base + n + ".html");
        // Only chapters 1 and 2 name a next chapter: chapter(2) gives nextUrl base+"3.html", while
        // chapter(3) leaves it empty.
        m.put("nextUrl", n < 3 ? base + (n + 1) + ".html" : "");
        m.put("catalogUrl", base);
        return new Gson().toJson(m);
    }

    /** The catalogue script's answer: titles URI-encoded, as encodeURIComponent gives them. */
    private String catalogue(int from, int to, String next) {
        // The JSON is joined by hand. Titles pass through Uri.encode and base has no quotes, so
        // the result stays valid. catalogue(4, 5, "") gives two chapters and an empty next link.
        StringBuilder s = new StringBuilder("{\"chapter\":[");
        for (int n = from; n <= to; n++) {
            s.append(n > from ? "," : "").append("{\"title\":\"").append(Uri.encode("第" + n + "章"))
                    .append("\",\"link\":\"").append(base).append(n).append(".html\"}");
        }
        return s + "],\"next\":\"" + next + "\",\"select\":[{\"title\":\"" + Uri.encode("1-3章")
                + "\",\"link\":\"" + base + "\"}],\"pagetitle\":\"书\"}";
    }

    // ---- the host's part ----

    /** The page a web view asked for is fetched from the server, finishes, and its script answers. */
    private static void load(WebView web, String bridge, String method, String answer) throws Exception {
        // Reading the whole response makes the server really serve the page the app asked for. The
        // bytes themselves are not used.
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            while (in.read() >= 0) { }
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The bridge object is found by the name the app registered on this web view.
        // setAccessible lets the reflective call go through even when the object's class is not
        // public. The idle afterwards runs the work the answer posts.
        Object o = shadowOf(web).getJavascriptInterface(bridge);
        Method m = o.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(o, answer);
        Host.idle();
    }

    private void page(int n) throws Exception {
        // The reader must already have asked for chapter n. Answering chapters out of order fails
        // here rather than feeding the wrong text.
        assertEquals(base + n + ".html", shadowOf(tab.getWebView()).getLastLoadedUrl());
        load(tab.getWebView(), "toReader", "setFictionInfo", chapter(n));
    }

    private void catalogueLoads(String url, String answer) throws Exception {
        // The catalogue web view is a private field of the reader fragment, so it is read by
        // reflection.
        WebView web = ReflectionHelpers.getField(reader(), "catalogueWebView");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        load(web, "toApp", "setMenuInfo", answer);
    }

    /** Starts the browser, opens chapter n from the title bar and taps the reader guide it offers. */
    private void open(int n) throws Exception {
        // The browser is started and the chapter URL typed into the title bar. The page is
        // answered as a chapter so the guide appears, and the guide is then tapped.
        h = new Host();
        b = h.startBrowser();
        tab = Host.currentTab(b);
        h.type(base + n + ".html");
        page(n);
        openFromGuide();
    }

    private void openFromGuide() {
        // The guide must be showing before the tap. After it the reader panel is up and the guide
        // gone.
        assertTrue(b.findViewById(R.id.ll_guide).isShown());
        h.click(b.findViewById(R.id.ll_guide));
        assertTrue(b.findViewById(R.id.rl_novel_panel).isShown());
        assertFalse(b.findViewById(R.id.ll_guide).isShown());
    }

    private NovelReaderFragment reader() {
        return tab.getReaderFragment();
    }

    private NovelPageController pages() {
        return ReflectionHelpers.getField(tab.getPageView(), "controller");
    }

    private int pageCount(int chapter) {
        // Calls the controller's private pagesOf for the given chapter index and counts the pages
        // it returns.
        return ReflectionHelpers.<List<?>>callInstanceMethod(pages(), "pagesOf", ReflectionHelpers.ClassParameter.from(int.class, chapter)).size();
    }

    /** A tap on the page: 0.9 of its width turns forward, 0.1 back, 0.5 is the middle. */
    private void tap(float x) {
        // A quick tap at y 100: down and up 50 ms apart at the given fraction of the view's width.
        PageView view = tab.getPageView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() * x, 100, 0));
        Host.idle();
    }

    private void turnToChapterEnd() throws Exception {
        int chapter = pages().getCurChapterPos();
        // Taps forward until the current chapter's last page. This only ends if each tap moves on
        // one page.
        while (pages().getCurPagePos() < pageCount(chapter) - 1) {
            tap(0.9f);
        }
    }

    /** The next request the app made of the read-aloud service, once what it started ran (null: none). */
    private static Intent aloud() {
        // Started services are only recorded, so the idle first lets pending start requests run.
        // The queue is then drained past other services' intents. Each call consumes what it
        // reads, and it returns null once nothing is left.
        Host.idle();
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !i.getComponent().getClassName().equals(ReadAloudService.class.getName()));
        return i;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The toast is read from its custom view's tvname text when it has one, or as plain toast
        // text otherwise.
        View v = t.getView() == null ? null : t.getView().findViewById(R.id.tvname);
        return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The settings singleton outlives the app of a test: each test, and a restart, reads them anew. */
    private static void resetSettings() {
        // Clearing the static instance makes the next getInstance read the stored values again.
        // The settings test relies on this to prove its changes were kept.
        ReflectionHelpers.setStaticField(ReaderSettings.class, "instance", null);
    }

    // ---- the jobs ----

    @Test
    public void chapterPageReadAsBookWithNextAndPreviousChapter() throws Exception {
        h = new Host();
        b = h.startBrowser();
        tab = Host.currentTab(b);
        h.type(base + "1.html");
        page(1);
        // the page is a chapter: the reader guide offers it, and turns its pictures on its own
        ViewPager guide = b.findViewById(R.id.vp_guide);
        // Idling the main looper for two and a half seconds lets the guide pager turn to its
        // second picture on its own.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, guide.getCurrentItem());
        openFromGuide();
        assertTrue(NovelTranscodeConfig.enabled);
        assertEquals(1, reader().getFictionBeans().size());
        assertEquals("第1章", reader().getFictionBeans().get(0).getTitle());

        // the reader asks for the next chapter; it is appended, and the pages run on into it
        page(2);
        assertEquals(2, reader().getFictionBeans().size());
        // The volume-down key turns one page forward, from page 0 to page 1.
        h.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, pages().getCurPagePos());
        turnToChapterEnd();
        // From chapter 1's last page a forward tap enters chapter 2 at page 0, and the reader asks
        // for chapter 3, which is left unanswered.
        tap(0.9f);
        assertEquals(1, pages().getCurChapterPos());
        assertEquals(0, pages().getCurPagePos());
        assertEquals(base + "3.html", shadowOf(tab.getWebView()).getLastLoadedUrl());
        // and back into the previous chapter's last page
        tap(0.1f);
        assertEquals(0, pages().getCurChapterPos());
        assertEquals(pageCount(0) - 1, pages().getCurPagePos());
    }

    /** Which chapter comes next: the one the page links to, none at the book's end, again after a failure. */
    @Test
    public void nextChapterChoice() throws Exception {
        open(3);
        // chapter 3 links no next chapter: the reader asks nothing more and says so at the end
        turnToChapterEnd();
        tap(0.9f);
        assertEquals("没有下一章了", toast());
        assertEquals(base + "3.html", shadowOf(tab.getWebView()).getLastLoadedUrl());

        // leave, open chapter 1: its next chapter fails to load, and is asked for again
        h.key(KeyEvent.KEYCODE_BACK);
        h.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_quit));
        h.type(base + "1.html");
        page(1);
        openFromGuide();
        WebView web = tab.getWebView();
        // The load of chapter 2 is reported as a main-frame connection failure. The anonymous
        // request and error only supply what the callback may read.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(base + "2.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        turnToChapterEnd();
        tap(0.9f);
        // At chapter 1's end the failure shows a retry toast. page(2) then confirms the reader
        // asked for 2.html again before answering it.
        assertEquals("加载失败,正在重试", toast());
        page(2);
        tap(0.9f);
        assertEquals(1, pages().getCurChapterPos());
    }

    @Test
    public void catalogueListsChaptersOpensOneAndLoadsMore() throws Exception {
        open(1);
        page(2);
        // The bottom menu opens the catalogue. The reader loads the catalogue URL from the chapter
        // answer in its own web view, and the answer links index_2 as the next page.
        h.click(b.findViewById(R.id.rl_bottom_menu));
        catalogueLoads(base, catalogue(1, 3, base + "index_2.html"));
        RecyclerView list = b.findViewById(R.id.rv_chapter);
        assertEquals(3, list.getAdapter().getItemCount());
        // The list shows titles decoded from their URI-encoded form.
        assertEquals("第2章", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.tv_chapter_nav).getVisibility());

        // newest first, then a pull on the list fetches the catalogue's next page
        h.click(b.findViewById(R.id.ll_chapter_sort));
        View refresh = b.findViewById(R.id.srL_catalogue);
        long t = SystemClock.uptimeMillis();
        // A downward drag on the refresh layout at x 50: down at y 10, moves to 100 and 400, then
        // up, 50 ms apart. The pull makes the reader load the catalogue's next page.
        float[] ys = {10, 100, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
        Host.idle();
        catalogueLoads(base + "index_2.html", catalogue(4, 5, ""));
        assertEquals(5, list.getAdapter().getItemCount());
        Host.idle();
        // With chapters 1 to 5 sorted newest first, position 0 is 第5章 and position 2 is 第3章.
        assertEquals("第5章", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        // a tap opens that chapter: the book starts anew from it
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.idle();
        page(3);
        // Opening a chapter from the list restarts the book with that chapter alone.
        assertEquals(1, reader().getFictionBeans().size());
        assertEquals("第3章", reader().getFictionBeans().get(0).getTitle());
    }

    /** A catalogue page with no chapter list: the drawer says so and leads back to the web page. */
    @Test
    public void catalogueWithoutChapters() throws Exception {
        open(1);
        page(2);
        h.click(b.findViewById(R.id.rl_bottom_menu));
        // The answer has empty chapter and select arrays. The drawer then shows its can't-parse
        // message and a button back to the web catalogue.
        catalogueLoads(base, "{\"chapter\":[],\"next\":\"\",\"select\":[],\"pagetitle\":\"书\"}");
        TextView button = b.findViewById(R.id.tv_catalogure_empty);
        assertEquals("目录不支持解析", ((TextView) b.findViewById(R.id.tv_catalogure_fair)).getText().toString());
        assertEquals("回网页目录", button.getText().toString());
        h.click(button);
        assertFalse(NovelTranscodeConfig.readerOpen);
        // The button closes the reader and loads the catalogue URL in the tab.
        assertEquals(base, shadowOf(tab.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void settingsChangeThePageAndAreKept() throws Exception {
        open(1);
        page(2);
        // The bottom category item opens the settings panel.
        h.click(b.findViewById(R.id.rl_bottom_category));
        assertTrue(b.findViewById(R.id.rl_bottom_set).isShown());
        int size = ReaderSettings.getInstance().getFontSize();
        int before = pageCount(0);
        h.click(b.findViewById(R.id.ll_frame_sizeup));
        assertEquals(String.valueOf(size + 2), ((TextView) b.findViewById(R.id.tv_frame_fontsize)).getText().toString());
        // A font two steps larger spreads the same chapter over more pages.
        assertTrue(pageCount(0) > before);
        before = pageCount(0);
        // This spacing option is stored as 1.8, as the check after the restart shows, and it adds
        // pages.
        h.click(b.findViewById(R.id.ll_linespacing1));
        assertTrue(pageCount(0) > before);
        h.click(b.findViewById(R.id.ll_frame_bg3));
        // The third background's colour is painted straight onto the page view.
        assertEquals(ReaderSettings.getInstance().getBackgroundColor(), ((ColorDrawable) tab.getPageView().getBackground()).getColor());
        // The fourth page style is stored as page mode 3, and it shows the auto-read hint.
        h.click(b.findViewById(R.id.iv_ststle4));
        assertTrue(b.findViewById(R.id.tv_page_mode_hint).isShown());

        // The settings are read back from storage as a restart would, to check that all four
        // changes were kept.
        resetSettings();
        ReaderSettings kept = ReaderSettings.getInstance();
        assertEquals(size + 2, kept.getFontSize());
        assertEquals(1.8f, kept.getLineSpacing(), 0f);
        assertEquals(3, kept.getBackground());
        assertEquals(3, kept.getPageMode());
    }

    @Test
    public void autoReadScrollsUntilStopped() throws Exception {
        open(1);
        page(2);
        h.click(b.findViewById(R.id.rl_bottom_category));
        h.click(b.findViewById(R.id.iv_ststle4));
        // Tapping the hint starts auto reading with a toast and a speed dialog.
        h.click(b.findViewById(R.id.tv_page_mode_hint));
        assertEquals("已开启自动阅读", toast());
        h.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_speed5));
        PageView view = tab.getPageView();
        // scrollOffset is a private field of the page view. Its rising above zero shows the page
        // is scrolling on its own.
        Host.waitFor(() -> ReflectionHelpers.<Float>getField(view, "scrollOffset") > 0);
        // a tap in the middle pauses it with the panel, whose exit button ends it
        tap(0.5f);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        h.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_auto_read_exit));
        assertEquals("已退出自动阅读", toast());
    }

    @Test
    public void readAloudFollowsTheVoiceIntoTheNextChapter() throws Exception {
        open(1);
        page(2);
        h.click(b.findViewById(R.id.tv_read_aloud));
        // Robolectric only records started services, so the service is built with the intent the
        // app sent. Every later request is then delivered by hand with a rising start id.
        ServiceController<ReadAloudService> service = Robolectric.buildService(ReadAloudService.class, aloud()).create().startCommand(0, 1);
        Host.idle();
        assertTrue(b.findViewById(R.id.rv_speed).isShown());
        // pause and play on before the speech engine is up
        h.click(b.findViewById(R.id.imPlayStop));
        service.withIntent(aloud()).startCommand(0, 2);
        Host.idle();
        assertTrue(b.findViewById(R.id.imCancel).isShown());
        h.click(b.findViewById(R.id.imPlayStop));
        service.withIntent(aloud()).startCommand(0, 3);
        // the engine binds and speaks each paragraph; the page follows, into chapter 2
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's start is completed by calling its init listener with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Every request the app makes while speaking is passed on until none are left. Speech runs
        // through chapter 1 into chapter 2, and the page follows.
        for (Intent next = aloud(); next != null; next = aloud()) {
            service.withIntent(next).startCommand(0, 4);
        }
        List<String> spoken = new ArrayList<>(shadowOf(tts).getSpokenTextList());
        assertEquals(paragraph(1, 0), spoken.get(0));
        assertTrue(spoken.contains(paragraph(2, 0)));
        assertEquals(1, pages().getCurChapterPos());
        // chapter 3 is not there yet: reading stops, the start button comes back
        Intent stop;
        // With chapter 3 still unanswered, reading ends and the app stops the service. The loop
        // skips stop requests for other services.
        do {
            stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (!stop.getComponent().getClassName().equals(ReadAloudService.class.getName()));
        // Destroying the service clears its running flag, and the start button comes back.
        service.destroy();
        Host.idle();
        assertFalse(ReadAloudService.running);
        assertTrue(b.findViewById(R.id.tv_read_aloud).isShown());
    }

    /** A bookmark is kept per book, follows the reader, and leads back to its chapter. */
    @Test
    public void bookmarkRoundTrip() throws Exception {
        open(1);
        page(2);
        // The first press adds a bookmark for the book, with a toast, and the button's label
        // becomes "书签".
        h.click(b.findViewById(R.id.bottom_bookmark));
        assertEquals("已成功添加书签", toast());
        assertEquals("书签", ((TextView) b.findViewById(R.id.bookmarkText)).getText().toString());
        // reading on into chapter 2 moves the book's one bookmark there
        turnToChapterEnd();
        tap(0.9f);
        // Turning into chapter 2 leaves the book a single bookmark, now pointing at 2.html.
        List<UrlEntity> kept = new BookmarkDao(NovelDatabaseHelper.getInstance(b).getDatabase(), b).getBookmarks();
        assertEquals(1, kept.size());
        assertEquals(base + "2.html", kept.get(0).getUrl());

        // bookmarked: the button opens the bookmark screen on its history page, headed by the book
        h.click(b.findViewById(R.id.bottom_bookmark));
        Activity screen = h.startNext();
        ViewPager pager = screen.findViewById(R.id.bh_pager);
        assertEquals(1, pager.getCurrentItem());
        // Opens the first entry of every list on the screen that has one. Delivering the result
        // then closes the reader and loads 2.html in the tab.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (list.getAdapter().getItemCount() > 0) {
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }
        Host.deliverResult(b, screen);
        assertFalse(NovelTranscodeConfig.readerOpen);
        page(2);
        // The guide reopens the reader at the bookmarked chapter.
        openFromGuide();
        assertEquals("第2章", reader().getFictionBeans().get(0).getTitle());
    }

    /** Back asks before leaving; after a few reads the leaving reader asks for feedback. */
    @Test
    public void exitAndFeedback() throws Exception {
        open(1);
        // Three open-and-exit rounds: the first opens from the title bar, the later ones from the
        // guide again. Each back shows the exit message, and quit hides the panel and turns the
        // reader off.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                openFromGuide();
            }
            h.key(KeyEvent.KEYCODE_BACK);
            assertEquals(b.getString(R.string.fiction_dialog_tv2),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_message)).getText().toString());
            h.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_quit));
            assertFalse(b.findViewById(R.id.rl_novel_panel).isShown());
            assertFalse(NovelTranscodeConfig.enabled);
        }
        // After the third exit the latest dialog offers feedback. It starts FeedBackActivity with
        // the chapter URL read last as "recentlyurl".
        h.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_comment_feedback));
        Intent feedback = shadowOf(b).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(base + "1.html", feedback.getStringExtra("recentlyurl"));
    }
}
