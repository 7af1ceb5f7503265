/*
 * Keeps the default server domain and builds requests against the domain stored in the
 * "validdomain" setting. requestDomains and refreshDomains both use the network. refreshDomains
 * blocks and may rewrite the setting, so later requests use whatever domain it leaves behind.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.net.Uri;

import com.cy.browser.settings.ConfigPrefs;
import com.tormetra.publiccode.util.ResultCallback;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app server's domain. The one in use is the "validdomain" setting; validDomains[0] is its
 * default.
 */
public class DomainConfig {
    public static String[] validDomains = {"https://as.valid-host.example"};

    /**
     * Query part naming the host the request goes to.
     */
    public static String getDomainSuffix(Context context) {
        // The stored domain's scheme, port and path are dropped; only its host, URL-encoded, goes
        // into the query.
        return "&domain=" + Uri.encode(Uri.parse(ConfigPrefs.getInstance().getValidDomain()).getHost());
    }

    /**
     * GETs path on the valid domain in the background and hands the answer to callback; nothing is
     * called back when the request fails.
     */
    public static void requestDomains(final String path, final ResultCallback callback) {
        // The callback runs on the executor's background thread, not the main thread.
        TaskRunner.getInstance().getExecutor().execute(() -> {
            try {
                // path is appended directly to the domain, so it must begin with the separator the
                // URL needs.
                callback.onResult(HttpClient.get(ConfigPrefs.getInstance().getValidDomain() + path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Goes back to the default domain when the stored one does not answer.
     */
    public static void refreshDomains(Context context) {
        String domain = ConfigPrefs.getInstance().getValidDomain();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(domain).openConnection();
            conn.setConnectTimeout(10000);
            // Any response code, even an error status, counts as an answer; only an exception,
            // such as a connect timeout after 10 seconds, triggers the reset.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            ConfigPrefs.getInstance().putStringDirect("validdomain", validDomains[0]);
        }
    }
}
