/*
 * Tests the browser's scan entry point. It checks how a scanned string is routed: a URL loads in
 * the current tab, other text opens the result screen, and an empty one is refused with a toast.
 * It also checks how a QR code is read out of a long-pressed page image served by a local HTTP
 * server, and the camera permission paths through the in-app dialog, the system request and the
 * settings screen. Each test calls start first, which fixes whether the camera is granted and sets
 * the host and browser fields that scan, loaded and scannerOpened read.
 */
package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.browser.utils.ConfigPrefs;
import com.cy.browser.view.dialog.CameraPermissionDialog;
import com.cy.browser.view.dialog.PermissionDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** J14: the title bar's scan button, the camera permission flow and the scan result. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private Host host;
    private BrowserActivity browser;

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    private void start(boolean cameraGranted) {
        // The grant has to be in place before the browser starts; with false nothing is granted,
        // so a tap on the scan button goes through the permission dialogs.
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        host = new Host();
        browser = host.startBrowser();
    }

    /** The scanner (a stand-in for the camera) reads code; its answer goes back to the browser. */
    private void scan(String code) {
        // host.current is pointed at the browser on both sides, so the click and later startNext
        // calls act on it rather than on the scanner screen.
        host.current = browser;
        host.click(browser.findViewById(R.id.qrView));
        Activity scanner = host.startNext();
        ((EditText) scanner.findViewById(R.id.zxing_code_input)).setText(code);
        host.click(scanner.findViewById(R.id.zxing_code_ok));
        // Hands the scanner's result back to the browser, which then loads, routes or rejects the
        // code.
        Host.deliverResult(browser, scanner);
        host.current = browser;
    }

    private String loaded() {
        // Null while no URL has been loaded in the current tab, which the routing test relies on.
        return shadowOf(Host.currentTab(browser).getWebView()).getLastLoadedUrl();
    }

    private boolean scannerOpened() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous one.
        Intent next = shadowOf(browser).getNextStartedActivity();
        return next != null && new ComponentName(browser, ZxingCaptureActivity.class).equals(next.getComponent());
    }

    @Test
    public void scanButtonScansAndLoadsTheUrl() {
        start(true);
        scan("http://127.0.0.1:9/qr.html");
        assertEquals("http://127.0.0.1:9/qr.html", loaded());
    }

    /**
     * A long press on a page image: the image is fetched and read; with a QR code in it the menu
     * offers the code, and a tap loads its URL. An image without a code offers nothing.
     */
    @Test
    public void qrCodeInAPressedImage() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the image
        // URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        java.util.Map<String, byte[]> images = new java.util.HashMap<>();
        images.put("/code.png", png(new QRCodeWriter().encode("http://127.0.0.1:9/from-image.html", BarcodeFormat.QR_CODE, 200, 200)));
        images.put("/plain.png", png(new BitMatrix(200, 200)));
        // A thread-safe list, because the server's handler thread adds to it while the test thread
        // polls it in waitFor.
        java.util.List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.createContext("/", ex -> {
            byte[] body = images.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            // The path is recorded only after the whole body has been written, so once it appears
            // the browser has the complete image.
            served.add(ex.getRequestURI().getPath());
        });
        server.start();
        try {
            start(true);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            WebView web = Host.currentTab(browser).getWebView();
            Host.longPress(web, WebView.HitTestResult.IMAGE_TYPE, base + "/plain.png");
            Host.waitFor(() -> served.contains("/plain.png"));
            // Fetching the plain image is not the end of the work; the pause and idle let the
            // image be read and the menu updated, so the assertion sees the settled state.
            Thread.sleep(300);
            Host.idle();
            View qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image_menu_qr);
            assertFalse(qr.isShown());

            Host.longPress(web, WebView.HitTestResult.IMAGE_TYPE, base + "/code.png");
            View codeItem = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image_menu_qr);
            // The item appears only after the code image has been fetched and decoded, so the test
            // waits for it instead of asserting at once.
            Host.waitFor(codeItem::isShown);
            host.click(codeItem);
            assertEquals("http://127.0.0.1:9/from-image.html", loaded());
        } finally {
            server.stop(0);
        }
    }

    /** A black-on-white PNG of the matrix, 1 pixel a module. */
    private static byte[] png(BitMatrix matrix) throws Exception {
        // TYPE_INT_RGB has no alpha, so every pixel is either pure black for a set bit or pure
        // white; an empty BitMatrix therefore gives an all-white image with nothing to decode.
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void scanResultRouting() {
        start(true);
        scan("hello qr");
        Activity result = host.startNext();
        // Text that is not a URL opens the result screen showing it and loads nothing in the tab.
        assertEquals(ZxingResultActivity.class, result.getClass());
        assertEquals("hello qr", ((TextView) result.findViewById(R.id.zxing_result_text)).getText().toString());
        assertNull(loaded());

        // An empty code is refused with a toast, and still nothing is loaded.
        scan("");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertNull(loaded());
    }

    @Test
    public void cameraAskedInTheAppThenByTheSystem() {
        start(false);
        host.click(browser.findViewById(R.id.qrView));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(PermissionDialog.class, ask.getClass());
        // Declining the in-app dialog must not reach the system request or the scanner.
        host.click(ask.findViewById(R.id.permission_negative));
        assertNull(shadowOf(browser).getLastRequestedPermission());
        assertFalse(scannerOpened());

        host.click(browser.findViewById(R.id.qrView));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.permission_positive));
        // Accepting asks the system with request code 5002, the same code the settings path uses
        // below.
        assertEquals(5002, shadowOf(browser).getLastRequestedPermission().requestCode);
        Host.permissions(browser, true);
        assertTrue(scannerOpened());
    }

    @Test
    public void refusedCameraGoesThroughTheSettings() {
        start(false);
        host.click(browser.findViewById(R.id.qrView));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.permission_positive));
        Host.permissions(browser, false);
        // A system refusal is remembered, which makes the next tap offer the settings dialog
        // instead of asking again.
        assertTrue(ConfigPrefs.getCameraPermissionState(browser));
        assertFalse(scannerOpened());

        // refused before: the next tap offers the settings; back from them without the camera
        host.click(browser.findViewById(R.id.qrView));
        Dialog settingsAsk = ShadowDialog.getLatestDialog();
        assertEquals(CameraPermissionDialog.class, settingsAsk.getClass());
        host.click(settingsAsk.findViewById(R.id.permission_positive));
        ShadowActivity.IntentForResult settings = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(5002, settings.requestCode);
        // Also drains the settings intent from the plain started-activity queue, so scannerOpened
        // below looks only at what starts after the return.
        shadowOf(browser).getNextStartedActivity();
        // The settings screen comes back cancelled in both rounds; only the camera grant in
        // between decides whether the scanner opens.
        shadowOf(browser).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertFalse(scannerOpened());

        // again, and the user allows the camera there: the scanner opens on the way back
        host.click(browser.findViewById(R.id.qrView));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.permission_positive));
        settings = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(browser).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertTrue(scannerOpened());
    }
}
