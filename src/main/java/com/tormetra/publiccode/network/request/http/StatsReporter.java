/*
 * Sends GET requests through HttpClient in two ways: get with a callback blocks on the calling
 * thread, while every other method hands the request to TaskRunner's executor and returns at once.
 * report, send and the two-argument get are the same fire-and-forget call, and the three-argument
 * getAsync and getWithCallback differ only in name. All of them end in the four-argument getAsync.
 */
package com.tormetra.publiccode.network.request.http;

import android.content.Context;
import android.text.TextUtils;

import com.cy.browser.utils.HttpClient;
import com.cy.browser.utils.TaskRunner;
import com.tormetra.publiccode.util.ResultCallback;

/**
 * GET requests to the app's servers: stats reports and small JSON answers. The async forms run on
 * a worker thread and call back there.
 */
public class StatsReporter {
    /**
     * Blocks: returns the body, or "" when the request fails; callback, if any, gets the same.
     */
    public static String get(Context context, String url, ResultCallback callback) {
        // Starts empty, so a failed request returns and passes "", which callers cannot tell from
        // an empty body.
        String body = "";
        try {
            body = HttpClient.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(body);
        }
        return body;
    }

    public static void get(Context context, String url) {
        report(context, url);
    }

    /** Sends the request and ignores the answer; a null or empty url sends nothing. */
    public static void report(Context context, String url) {
        getAsync(context, url, null, null);
    }

    public static void send(Context context, String url) {
        report(context, url);
    }

    public static void getAsync(Context context, String url, ResultCallback onResult) {
        getAsync(context, url, onResult, null);
    }

    public static void getWithCallback(Context context, String url, ResultCallback onResult) {
        getAsync(context, url, onResult, null);
    }

    /**
     * onResult gets the body; onError, if any, gets the failure's message instead.
     */
    public static void getAsync(Context context, final String url, final ResultCallback onResult, final ResultCallback onError) {
        // An empty or null url returns before scheduling, so no callback of either kind ever runs.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskRunner.getInstance().getExecutor().execute(() -> {
            String body;
            try {
                body = HttpClient.get(url);
            } catch (Exception e) {
                if (onError != null) {
                    // String.valueOf turns a missing message into "null"; after a failure onResult
                    // is never called, and with no onError the failure passes silently.
                    onError.onResult(String.valueOf(e.getMessage()));
                }
                return;
            }
            if (onResult != null) {
                onResult.onResult(body);
            }
        });
    }
}
