package com.cy.browser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.cy.browser.BrowserApplication;
import com.cy.browser.share.BrowserMessenger;
import com.cy.browser.utils.media.ShortcutCreator;
import com.media.cache.VideoDownloadManager;
import com.tormetra.publiccode.util.PermissionConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a page image to a file, off the UI thread, and reports the result by toast.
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
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    if (imageUrl.startsWith("data:")) {
                        out.write(Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT));
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                        if (pageUrl != null) {
                            conn.setRequestProperty("Referer", pageUrl);
                        }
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
                }
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                new File(destPath).delete();
            }
            final boolean saved = ok;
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
     * Gives the video download manager its folder, the m3u8Downloader folder of the app's storage
     * (shared storage once granted, else the app's own files), as DataMigrationUtils lays it out.
     */
    public static void handleMissingPath(Context context) {
        Context ctx = context != null ? context : BrowserApplication.appContext;
        boolean granted = DataMigrationUtils.hasPermissions(ctx, PermissionConstants.STORAGE);
        VideoDownloadManager.getInstance().setDownloadPath(
                new File(DataMigrationUtils.resolveM3u8Path("", granted, ctx)).getParent());
    }
}
