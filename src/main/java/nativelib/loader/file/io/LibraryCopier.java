/*
 * copyFile walks a directory tree recursively and streams each file into the matching target
 * folder. It creates folders on the way and overwrites files of the same name.
 */
package nativelib.loader.file.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts native libraries where the app loads them from.
 */
public class LibraryCopier {

    /** Copies src into destDir; a folder's content goes into destDir itself (sub-folders kept). */
    public static void copyFile(File src, File destDir) throws IOException {
        destDir.mkdirs();
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            // listFiles returns null when the folder can't be read, and that case copies nothing
            // without an error.
            if (children != null) {
                for (File child : children) {
                    copyFile(child, child.isDirectory() ? new File(destDir, child.getName()) : destDir);
                }
            }
            return;
        }
        // try-with-resources closes both streams even when a read or write throws, and the
        // IOException still reaches the caller.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(destDir, src.getName()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
