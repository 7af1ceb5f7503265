package com.tormetra.publiccode.network.request.http;

import android.content.Context;
import android.text.TextUtils;

import com.tormetra.publiccode.util.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET requests to the app's servers: stats reports and small JSON answers. The async forms run on
 * a worker thread and call back there.
 */
public class StatsReporter {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Blocks: returns the body, or "" when the request fails; callback, if any, gets the same.
     */
    public static String get(Context context, String url, ResultCallback callback) {
        String body = "";
        try {
            body = fetch(url);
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
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(() -> {
            String body;
            try {
                body = fetch(url);
            } catch (Exception e) {
                if (onError != null) {
                    onError.onResult(String.valueOf(e.getMessage()));
                }
                return;
            }
            if (onResult != null) {
                onResult.onResult(body);
            }
        });
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
