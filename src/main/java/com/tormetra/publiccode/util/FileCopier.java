/*
 * Copies a bundled asset file byte for byte into a folder on disk.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /** Copies the asset into destDir under its own name, replacing an older copy; failures are only logged. */
    public static void copyAsset(Context context, String destDir, String assetName) {
        // FileOutputStream truncates an existing file of the same name. If destDir does not exist,
        // the open fails and the failure is only printed. Both streams are closed by
        // try-with-resources, even after a failed read.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(destDir, assetName))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
