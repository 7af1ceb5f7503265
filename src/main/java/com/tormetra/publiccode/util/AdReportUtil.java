/*
 * Sends two kinds of stats hits through StatsReporter, each built on a URL from AdUrlBuilder.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.tormetra.publiccode.network.request.http.StatsReporter;

/**
 * Reports the app start and the user's ad actions (5 = click) to the stats server.
 */
public class AdReportUtil {

    public static void reportAppStart(Context context) {
        StatsReporter.report(context, AdUrlBuilder.buildUrl(context, "appstart"));
    }

    public static void reportAdEvent(Context context, int action) {
        // The action code is appended as one more query parameter: action 5 adds "&actiontype=5"
        // after the userid part.
        StatsReporter.report(context, AdUrlBuilder.buildUrl(context, "useraction") + "&actiontype=" + action);
    }
}
