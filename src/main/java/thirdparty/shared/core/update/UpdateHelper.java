/*
 * ROOT is computed once, when the class loads, from the external storage directory. It is a public
 * non-final field, so it can be reassigned.
 */
package thirdparty.shared.core.update;

import android.os.Environment;

import java.io.File;

public class UpdateHelper {
    /** Root of the shared folders (downloads, updates); ends with a separator. */
    public static String ROOT = Environment.getExternalStorageDirectory() + File.separator;
}
