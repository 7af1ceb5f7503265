package com.ld.app.yiliubagame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * What the game screens ask of the app: lifecycle and page events, and the page's requests
 * (share, stored strings, ads) that arrive through the JS bridge.
 */
public interface JsBridgeCallback {
    void onCreate(Bundle bundle);

    void onDestroy();

    void onPageEvent(String event, WebView webView);

    void onPageFinished(String url, boolean canGoBack, boolean canGoForward, WebView webView);

    void onUrlLoad(String url);

    void onAttach(Context context);

    String getGameDomain();

    void onShare(Context context, int platform, String title, String desc, String url, String img, String from);

    void onSetString(String key, String value);

    void onLoadAd(Activity activity, WebView webView, int type, String callbackArg1, String callbackArg2);

    void onRewardVideo(String data, WebView webView, Activity activity);

    void onRenderAd(String json, Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
