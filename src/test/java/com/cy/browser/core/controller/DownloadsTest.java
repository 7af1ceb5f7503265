/*
 * Runs page download links through the app against a local HTTP server that can hold back the
 * second half of a file. A link is handed to the WebView's download listener as the engine would
 * hand it over. The test then works the download dialog, and DownloadService writes the file.
 * Pausing, wifi loss and resuming are checked by the bytes on disk, by the Range header of the
 * second request, and by the task's state in the download database. The downloads screen and the
 * dialogs for a file that already exists are checked last.
 */
package com.cy.browser.core.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.Host;
import com.cy.browser.R;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.DownloadDaoHolder;
import com.sun.net.httpserver.HttpServer;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** J9: a page's download link, the download dialog, DownloadService, the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * 300000 bytes from Random seeded with 7, so the content is the same on every run. Comparing
     * every byte proves a resumed download joins its two parts correctly.
     */
    private final byte[] body = new byte[300000];
    /**
     * Holds back the rest of a gated first response until counted down; tearDown opens it so
     * server threads are never left blocked.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Each request's Range header in arrival order, with "null" when there is none, so index 1 is
     * the resumed request. Handler threads add while the test reads, hence copy-on-write.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private final Host host = new Host();
    private BrowserActivity browser;

    {
        new Random(7).nextBytes(body);
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
        Host.resetGlide();
    }

    /**
     * Serves the file at path: a first request gets half of it and, if gated, the rest once the
     * gate opens; a Range request gets the rest at once.
     */
    private void serve(String path, byte[] bytes, String disposition, boolean gated) throws Exception {
        // Port 0 takes any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the Range request be served while the first request is still blocked
        // at the gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(path, ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Takes the first number of the range, so "bytes=150000-" gives 150000; no header
            // gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (disposition != null) {
                ex.getResponseHeaders().add("Content-Disposition", disposition);
            }
            // A range gets 206 with the remaining length, a full request gets 200 with the whole
            // length. From 150000, for example, 150000 bytes remain.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // For a full request half is 150000, so bytes 0 to 149999 go first. For a range
                // half equals from, so this first write is empty and the whole remainder follows.
                int half = from > 0 ? from : bytes.length / 2;
                out.write(bytes, from, half - from);
                out.flush();
                // Only a full first request waits, so a resumed request is never held back.
                if (gated && from == 0) {
                    gate.await();
                }
                out.write(bytes, half, bytes.length - half);
            } catch (Exception e) {
                // the app hung up (paused)
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The browser opens a page and the web engine hands the app a link that is a download. */
    private void clickDownloadLink(String path, String disposition, String mime, long length) {
        // The browser and its page are set up once per test, and later clicks reuse the same tab.
        if (browser == null) {
            Host.bindable(DownloadService.class);
            browser = host.startBrowser();
            browser.loadUrl(0, base + "/files.html");
            Host.pageLoaded(Host.currentTab(browser), "Files");
        }
        Tab tab = Host.currentTab(browser);
        // Calls the listener the app set on the WebView directly, with the link, the user agent,
        // the disposition, the MIME type and the length, as the engine would.
        shadowOf(tab.getWebView()).getDownloadListener().onDownloadStart(base + path, "Mozilla", disposition, mime, length);
        Host.idle();
    }

    private static File downloaded(String name) {
        // Every download is looked for under the current storage path plus the apk folder,
        // whatever its type.
        return new File(AppConfig.currentStoragePath + AppConfig.apkFolder, name);
    }

    private static DownloadEntity task() {
        // The first entity of list 0, which is the only task in these tests.
        return DownloadDaoHolder.getDownloadDao().getEntities(0).get(0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String row(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.download_list);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void onWifiTheLinkDownloadsAndTheDownloadsScreenPausesResumesAndLists() throws Exception {
        String disposition = "attachment; filename=\"report.pdf\"";
        serve("/get", body, disposition, true);
        Host.network(true, false);
        clickDownloadLink("/get?id=7", disposition, "application/pdf", body.length);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("report.pdf", text(dialog, R.id.tv_normal_downloaddialog_name));
        // On wifi the row that asks to confirm a mobile download stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_sure_start).getVisibility());
        host.click(dialog.findViewById(R.id.normaldown));
        File file = downloaded("report.pdf");
        // The gate is still closed here, so the file can reach half its size but cannot finish.
        Host.waitFor(() -> file.length() >= body.length / 2);
        // The bottom menu badge shows while a download is running.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.bottom_menu_badge).getVisibility());

        host.menu(R.id.ll_menu_download);
        Activity screen = host.startNext();
        assertTrue(screen instanceof DownloadManagerActivity);
        assertEquals("report.pdf", row(screen, R.id.download_name));
        assertTrue(row(screen, R.id.download_state).startsWith("下载中"));
        // The row's action button pauses the task; the gate is then opened so the held connection
        // can end.
        host.click(((ListView) screen.findViewById(R.id.download_list)).getChildAt(0).findViewById(R.id.download_action));
        gate.countDown();
        Host.waitFor(() -> row(screen, R.id.download_state).startsWith("已暂停"));
        long paused = file.length();
        // Less than the whole body on disk shows that the download stopped part way.
        assertTrue(paused < body.length);

        host.click(((ListView) screen.findViewById(R.id.download_list)).getChildAt(0).findViewById(R.id.download_action));
        Host.waitFor(() -> "已完成".equals(row(screen, R.id.download_state)));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The resumed request must ask from exactly the paused length, so no byte is fetched twice
        // or skipped.
        assertEquals("bytes=" + paused + "-", ranges.get(1));
        assertEquals("report.pdf 下载完成", ShadowToast.getTextOfLatestToast());

        // the same file again: the app says it is there already
        clickDownloadLink("/get?id=7", disposition, "application/pdf", body.length);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.normaldown));
        // A second download of the same file opens a dialog saying the file exists instead of
        // starting again.
        assertEquals(browser.getString(R.string.file_exist), text(ShadowDialog.getLatestDialog(), R.id.permission_title));
    }

    @Test
    public void onMobileItWaitsForWifiPausesWhenWifiGoesAndGoesOnFromItsLastByte() throws Exception {
        serve("/dl/movie.mp4", body, null, true);
        Host.network(false, true);
        clickDownloadLink("/dl/movie.mp4?token=1", null, "video/mp4", body.length);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("movie.mp4", text(dialog, R.id.tv_normal_downloaddialog_name));
        assertTrue(text(dialog, R.id.tv_normal_downloaddialog_mobile_hint).startsWith("当前为非WIFI网络"));
        assertEquals("等待WIFI时下载", text(dialog, R.id.sure_download));
        host.click(dialog.findViewById(R.id.sure_download));
        // connectType 1 marks the task as waiting for wifi, and no file is created until wifi
        // comes.
        assertEquals(1, task().connectType);
        File file = downloaded("movie.mp4");
        assertFalse(file.exists());

        // network changes count from 3 s after the download service came up: they pass
        AppConfig.lastCheckTime -= 3000;
        Host.network(true, false);
        Host.networkChanged(ConnectivityManager.TYPE_WIFI);
        // Gaining wifi starts the waiting task, which runs until the gate holds it at half.
        Host.waitFor(() -> file.length() >= body.length / 2);

        // Losing wifi while the download runs pauses the task and shows the wifi-off toast.
        Host.network(false, false);
        Host.networkChanged(ConnectivityManager.TYPE_WIFI);
        gate.countDown();
        Host.waitFor(() -> task().state == DownloadEntity.PAUSED);
        long paused = file.length();
        assertTrue(paused < body.length);
        assertEquals("WIFI关闭，已暂停下载", ShadowToast.getTextOfLatestToast());

        Host.network(true, false);
        Host.networkChanged(ConnectivityManager.TYPE_WIFI);
        Host.waitFor(() -> task().state == DownloadEntity.FINISHED);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Wifi coming back resumes the task from the paused length, as the second Range header
        // shows.
        assertEquals("bytes=" + paused + "-", ranges.get(1));
    }

    @Test
    public void anApkLinkDownloadsAndOnceThereOpensItsInfoWhoseDeleteRemovesIt() throws Exception {
        // an app package: the app's own resource package, as the build made it
        java.util.Properties config = new java.util.Properties();
        // Robolectric's test config names the app's resource package, a real package file used
        // here as the download body.
        config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        byte[] apk = Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
        serve("/app/tool.apk", apk, null, false);
        Host.network(true, false);
        clickDownloadLink("/app/tool.apk", null, "application/vnd.android.package-archive", apk.length);
        // A package link starts downloading at once with a toast, without the download dialog.
        assertTrue(ShadowToast.showedToast("下载中..."));
        Host.waitFor(() -> task().state == DownloadEntity.FINISHED);
        File file = downloaded("tool.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        clickDownloadLink("/app/tool.apk", null, "application/vnd.android.package-archive", apk.length);
        Dialog info = ShadowDialog.getLatestDialog();
        // The second click on a package that is already downloaded opens its info dialog, which
        // shows the size formatted as Formatter does.
        assertEquals(android.text.format.Formatter.formatFileSize(browser, apk.length), text(info, R.id.filesize));
        host.click(info.findViewById(R.id.btn_delete));
        assertFalse(file.exists());
    }
}
