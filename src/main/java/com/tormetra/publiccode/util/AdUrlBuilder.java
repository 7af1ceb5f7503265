/*
 * Builds the GET URL for every stats report, reading package, version, channel and device id anew
 * on each call.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.net.Uri;

/**
 * Stats report URLs: ActivityStateUtil.statsBaseUrl + action + "?" + who sends it. Callers append
 * their own "&key=value" parts.
 */
public class AdUrlBuilder {

    public static String buildUrl(Context context, String action) {
        // Only the device id is URL-encoded, and the other values go in as they are. An empty
        // version still keeps its key, as in "&version=&channel=360".
        return ActivityStateUtil.statsBaseUrl + action + "?packagename=" + context.getPackageName()
                + "&version=" + ActivityStateUtil.getAppVersion(context)
                + "&channel=" + ActivityStateUtil.getChannel(context)
                + "&device=" + Uri.encode(ActivityStateUtil.getDeviceId(context))
                + "&userid=" + AdConfigPrefs.getUserId(context);
    }

    public static String buildAdUrl(Context context, String action) {
        return buildUrl(context, action);
    }
}
