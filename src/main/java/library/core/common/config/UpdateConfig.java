/*
 * Stores and reads the announced update status and version in the private "config" preferences.
 * save writes both keys in one edit with apply, so the disk write finishes in the background.
 */
package library.core.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app update the server announced (server config keys "updatestatus" and "updateversion").
 */
public class UpdateConfig {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void save(Context context, int status, String version) {
        getPrefs(context).edit().putInt("update_status", status).putString("update_version", version).apply();
    }

    /** 1 when an update is available. */
    public static int getUpdateStatus(Context context) {
        // Returns 0 until save has been called.
        return getPrefs(context).getInt("update_status", 0);
    }

    /** "x.y.z"; "0" when none was announced. */
    public static String getLatestVersion(Context context) {
        return getPrefs(context).getString("update_version", "0");
    }
}
