/*
 * Runs image saving and QR decoding on new background threads, both fed by fetch, which writes raw
 * image bytes to a stream from the network or from a data: URL. saveImage streams straight to the
 * target file, then posts the outcome to the main thread, where the gallery is told and a toast is
 * shown. decodeQrCode buffers the bytes in memory, decodes them to a bitmap and passes any code
 * text to the controller. initVideoDownloadPath is separate setup that points the video download
 * manager at its folder.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.MainController;
import com.cy.browser.share.BrowserMessenger;
import com.cy.browser.utils.media.ShortcutCreator;
import com.media.cache.VideoDownloadManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tormetra.publiccode.util.PermissionConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a page image to a file, off the UI thread, and reports the result by toast; finds a QR
 * code in a page image.
 */
public class ImageSaver {

    /**
     * imageUrl is an http(s) URL (fetched with the page as Referer) or a base64 data: URL. The
     * messenger is the caller's; the result is shown on the main looper.
     */
    public static void saveImage(BrowserMessenger messenger, final String pageUrl, final String imageUrl, final String destPath) {
        new Thread(() -> {
            boolean ok = false;
            try {
                File file = new File(destPath);
                File dir = file.getParentFile();
                // Missing parent folders are made so a new destPath can be written; an existing
                // folder is left as it is.
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // try-with-resources closes the file before ok is set, so a failure while closing
                // also counts as a failed save.
                try (OutputStream out = new FileOutputStream(file)) {
                    fetch(pageUrl, imageUrl, out);
                }
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Removes the partly written file, so a failed save leaves nothing behind.
                new File(destPath).delete();
            }
            // Copied to a final local because the posted lambda can capture only effectively final
            // variables.
            final boolean saved = ok;
            // Posted to the main looper because the toast and the gallery update are made from the
            // UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                Context context = BrowserApplication.appContext;
                if (saved) {
                    ShortcutCreator.addToGallery(context, destPath);
                    ConfigPrefs.setShowImgNotice(context, true);
                }
                Toast.makeText(context, saved ? "图片已保存" : "图片保存失败", Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    /**
     * Looks for a QR code in a page image (fetched as saveImage fetches it), off the UI thread; its
     * text goes to the UI's onUrlSubmit on the main looper. An image without a code reports nothing.
     */
    public static void decodeQrCode(final MainController ui, final String pageUrl, final String imageUrl) {
        new Thread(() -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                fetch(pageUrl, imageUrl, out);
                // The bitmap is null when the bytes are not a decodable image; the thread then
                // ends without reporting anything.
                Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                if (bitmap == null) {
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Holds the whole image as ARGB ints, width times height entries; a 1000 by 1000
                // image takes one million ints, about 4 MB.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // Throws when no QR code is found; the catch below swallows that and any fetch
                // error alike.
                final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                new Handler(Looper.getMainLooper()).post(() -> ui.onUrlSubmit(text));
            } catch (Exception e) {
                // not fetched, or no code in the image
            }
        }).start();
    }

    /**
     * Writes the image to out: an http(s) URL is fetched with the page as Referer, a data: URL is
     * decoded from base64.
     */
    private static void fetch(String pageUrl, String imageUrl, OutputStream out) throws IOException {
        if (imageUrl.startsWith("data:")) {
            // Everything after the first comma is taken as the base64 payload; the media type and
            // encoding before it are not checked.
            out.write(Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT));
            return;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
        if (pageUrl != null) {
            conn.setRequestProperty("Referer", pageUrl);
        }
        // An error status makes getInputStream throw, and the caller's catch handles it.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Gives the video download manager its folder, the m3u8Downloader folder of the app's storage
     * (shared storage once granted, else the app's own files), as DataMigrationUtils lays it out.
     */
    public static void initVideoDownloadPath(Context context) {
        // A null context falls back to the application context.
        Context ctx = context != null ? context : BrowserApplication.appContext;
        boolean granted = DataMigrationUtils.hasPermissions(ctx, PermissionConstants.STORAGE);
        // getParent drops the last element of the resolved path, leaving the folder that contains
        // it.
        VideoDownloadManager.getInstance().setDownloadPath(
                new File(DataMigrationUtils.resolveM3u8Path("", granted, ctx)).getParent());
    }
}
