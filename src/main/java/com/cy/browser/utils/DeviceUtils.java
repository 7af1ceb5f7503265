/*
 * Static, stateless helpers wrapping Android calls for connectivity and storage checks, zip
 * unpacking, APK icons, file size text, deletion, bitmap saving and orientation. File writes go
 * either to paths the caller gives or under AppConfig.currentStoragePath. The checks use the
 * application context held by BrowserApplication.
 */
package com.cy.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.cy.browser.BrowserApplication;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device, storage and file helpers (network type, toasts, units and orientation are in
 * DataMigrationUtils).
 */
public class DeviceUtils {

    public static boolean isConnected() {
        return ActivityStateUtil.isNetAvailableFast(BrowserApplication.appContext);
    }

    /**
     * True when shared storage is mounted and writable.
     */
    public static boolean isStorageAvailable() {
        return ActivityStateUtil.isSdcardMounted(BrowserApplication.appContext);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Unpacks zip into destDir (ending with a separator), then calls callback, if any, with destDir.
     */
    public static void unzipFile(File zip, String destDir, ResultCallback callback) throws Exception {
        // Entries are read in archive order, and each is written under destDir with its stored
        // relative name.
        ZipFile zipFile = new ZipFile(zip);
        try {
            java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    // A directory entry only creates its folder; no file is written for it.
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for every file as well, because an archive need not list
                // a file's directories before the file, or at all.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
                os.close();
                in.close();
            }
        } finally {
            zipFile.close();
        }
        // Reached only after every entry is written and the archive is closed; any exception above
        // skips the callback and propagates to the caller.
        if (callback != null) {
            callback.onResult(destDir);
        }
    }

    /**
     * The app icon of an APK file, or null for other files.
     */
    public static Drawable getFileIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Parsed archive info carries no source paths, so both are pointed at the file; without
        // them loadIcon cannot reach the APK's resources.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        return appInfo.loadIcon(pm);
    }

    public static String getFileSizeText(Context context, String path) {
        // A missing file has length 0, so it is shown as a zero size rather than failing.
        return Formatter.formatFileSize(context, new File(path).length());
    }

    public static void deleteFile(Context context, File file) {
        // The boolean result is dropped, so a failed delete goes unnoticed.
        file.delete();
    }

    /**
     * Saves the bitmap as PNG under fileName in the current storage folder.
     */
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        try {
            File file = new File(AppConfig.currentStoragePath, fileName);
            // Making the parent folder lets fileName contain subfolders; the quality argument of
            // 100 has no effect on PNG, which is lossless.
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (Exception e) {
            // Failures are only printed; the caller is not told that the file was not written.
            e.printStackTrace();
        }
    }

    /**
     * Sets the activity's orientation (an ActivityInfo.SCREEN_ORIENTATION_* value).
     */
    public static void applyOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
