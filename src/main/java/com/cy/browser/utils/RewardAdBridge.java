/*
 * Connects a game page running in a WebView to a mobile ad SDK and to sharing and preference
 * helpers. registerJsBridge installs a callback in JsBridgeManager. Ad requests from the page are
 * routed by type to the full-screen, splash or reward video loaders. Each loader shows its ad when
 * ready and answers through evaluateJs with game_self.finish_game_ad_callback and a 0/1 completion
 * flag. A second reward flow takes two calls: onRewardVideo preloads an ad into rewardVideoAd and
 * reports progress as VLION_JSSDK_EVENT calls, then onRenderAd shows that ad. Every load on one
 * instance shares the two fields and resets them.
 */
package com.cy.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.cy.browser.BrowserApplication;
import com.cy.browser.settings.ConfigPrefs;
import com.cy.browser.share.ShareUtils;
import com.ld.app.yiliubagame.JsBridgeCallback;
import com.ld.app.yiliubagame.JsBridgeManager;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.AdManagerProvider;
import com.tormetra.publiccode.util.AdReportUtil;
import com.tormetra.publiccode.util.AdUrlBuilder;
import com.tormetra.publiccode.util.AppInitUtil;
import com.tormetra.publiccode.util.ErrorLogger;
import com.umeng.socialize.UMShareAPI;

import com.cy.browser.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing happens until registerJsBridge is called. After that, all state lives in the two
 * package-private fields, which the ad listeners read and write from their callbacks.
 */
public class RewardAdBridge {
    // Passed back to the game page: 1 once the ad has played to the end, else 0
    int adRewardState;
    /**
     * Set to null when preloadRewardVideoAd starts and to the loaded ad once it arrives; onRenderAd
     * shows whatever it holds.
     */
    TTRewardVideoAd rewardVideoAd;

    /**
     * Shows a vertical full-screen video for page ad type 1. If isWyBlack is true, the activity is
     * destroyed or no ad manager exists, it returns early and the page gets no finish callback at
     * all.
     */
    private void loadFullScreenAd(Activity activity, WebView webView, int type, String callbackArg1, String callbackArg2) {
        if (AdConfigPrefs.isWyBlack(activity) || ActivityStateUtil.isActivityDestroyed(activity)) {
            return;
        }
        // Reset before loading, so a flag of 1 left by an earlier ad cannot be reported for this
        // one.
        this.adRewardState = 0;
        TTAdManager adManager = AdManagerProvider.getAdManager();
        if (adManager == null) {
            return;
        }
        // The load is asynchronous and its results arrive through the listener below. The code id
        // comes from resources, with a 500x500 express size and deep links allowed.
        adManager.createAdNative(activity).loadFullScreenVideoAd(new AdSlot.Builder().setCodeId(activity.getString(R.string.csj_fullscreenvideo_id)).setExpressViewAcceptedSize(500.0f, 500.0f).setSupportDeepLink(true).setOrientation(TTAdConstant.VERTICAL).build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onError(int code, String message) {
                // A load failure reports the flag as it stands, which is 0 after the reset above.
                // For example, type 1 with args a and b runs game_self.finish_game_ad_callback(1,
                // "a", "b", 0).
                RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
            }

            @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenAd) {
                // Loading only attaches the interaction listener. The ad is shown later, from the
                // cached callback that receives the ad.
                if (fullScreenAd != null) {
                    fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                        public void onSkippedVideo() {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                        public void onAdShow() {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                        public void onAdVideoBarClick() {
                            if (AdConfigPrefs.isRecordUserActionEnabled(activity)) {
                                // Click reporting runs only when the preference allows it. The
                                // click URL gets the platform and a fixed adtype tag appended.
                                AdReportUtil.reportAdEvent(activity, 5);
                                StatsReporter.report(activity, AdUrlBuilder.buildAdUrl(activity, "click") + "&adplatform=csj&adtype=game全屏");
                            }
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                        public void onAdClose() {
                            // Closing reports 1 only if onVideoComplete ran before the close, for
                            // example when the video played out. A skipped video still reports 0.
                            RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                        public void onVideoComplete() {
                            // Read by onAdClose, which runs afterwards, to build the page
                            // callback.
                            RewardAdBridge.this.adRewardState = 1;
                        }
                    });
                }
            }

            @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
            public void onFullScreenVideoCached(final TTFullScreenVideoAd fullScreenAd) {
                // The ad is shown as soon as it is cached. The SDK callback may not run on the
                // main thread, so showing is posted to the UI thread.
                if (fullScreenAd != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                fullScreenAd.showFullScreenVideoAd(activity);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void registerJsBridge() {
        // Only the attach, domain, share, string-setting, ad and activity-result hooks do work.
        // The create, destroy, page and URL hooks are empty.
        JsBridgeManager.getInstance().registerCallback(new JsBridgeCallback() {
            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onCreate(Bundle bundle) {
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onDestroy() {
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onPageEvent(String event, WebView webView) {
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onPageFinished(String url, boolean canGoBack, boolean canGoForward, WebView webView) {
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onUrlLoad(String url) {
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onAttach(Context context) {
                // Gives the app-init helper the context that the bridge is attached with.
                AppInitUtil.initAppContext(context);
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public String getGameDomain() {
                return ConfigPrefs.getInstance().getGameDomain();
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onShare(Context context, int platform, String title, String desc, String url, String img, String from) {
                // Platform 0 shares a web page and passes the from tag. Any other value shares to
                // that platform directly, and from is not used.
                if (platform != 0) {
                    ShareUtils.shareToPlatform(context, title, desc, url, img, platform);
                } else {
                    ShareUtils.shareWebPage(context, title, desc, url, img, from);
                }
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onSetString(String key, String value) {
                // Values from the page are written straight into ConfigPrefs under the key the
                // page supplies.
                ConfigPrefs.getInstance().setString(key, value);
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onLoadAd(final Activity activity, WebView webView, int type, String callbackArg1, String callbackArg2) {
                // Routing: type 1 goes to the full-screen ad, 2 to the splash ad and 3 to the
                // reward video. Any other type is dropped and no callback is sent.
                if (type != 1) {
                    if (type != 2) {
                        if (type != 3) {
                            return;
                        }
                        RewardAdBridge.this.loadGameRewardVideoAd(activity, webView, type, callbackArg1, callbackArg2);
                        return;
                    }
                    RewardAdBridge.this.loadGameSplashAd(activity, webView, type, callbackArg1, callbackArg2);
                    return;
                }
                RewardAdBridge.this.loadFullScreenAd(activity, webView, type, callbackArg1, callbackArg2);
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onRewardVideo(String data, WebView webView, Activity activity) {
                // data is not used; the slot id always comes from resources.
                RewardAdBridge.this.preloadRewardVideoAd(activity, activity.getString(R.string.csj_rewardid), webView);
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onRenderAd(final String json, final Activity activity) {
                // Shows only an ad stored by an earlier onRewardVideo load. While that load is
                // pending or has failed, the field is null, so nothing is shown and nothing is
                // reported.
                if (RewardAdBridge.this.rewardVideoAd != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                String renderAdUrl = null;
                                try {
                                    // If any of these keys is missing, the ad is not shown and
                                    // renderAdUrl is still null when it is reported below.
                                    renderAdUrl = new JSONObject(json).getJSONObject("tracking_data").getJSONArray("render_ad").getString(0);
                                    // Reached only after the tracking URL has been read. An empty
                                    // render_ad array also throws JSONException, so in that case
                                    // the ad is not shown either.
                                    RewardAdBridge.this.rewardVideoAd.showRewardVideoAd(activity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs whether parsing succeeded or not, so a failed parse passes
                                // a null URL to the reporter.
                                StatsReporter.report(activity, renderAdUrl);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override // com.ld.app.yiliubagame.JsBridgeCallback
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Forwards activity results to the share library so its login and share flows can
                // finish. It passes the application instance rather than the activity.
                UMShareAPI.get(BrowserApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Type 3 path. It follows loadFullScreenAd: the same early returns, the flag reset and a
     * finish callback. Inside the try, though, any exception is only printed and the page hears
     * nothing.
     */
    private void loadGameRewardVideoAd(Activity activity, WebView webView, int type, String callbackArg1, String callbackArg2) {
        if (AdConfigPrefs.isWyBlack(activity) || ActivityStateUtil.isActivityDestroyed(activity)) {
            return;
        }
        this.adRewardState = 0;
        try {
            TTAdManager adManager = AdManagerProvider.getAdManager();
            if (adManager == null) {
                return;
            }
            // A reward slot with a 500x500 express size, a 1080x1920 image size and fixed user ID
            // and media extra strings.
            adManager.createAdNative(activity).loadRewardVideoAd(new AdSlot.Builder().setCodeId(activity.getString(R.string.csj_reward_video_id)).setSupportDeepLink(true).setExpressViewAcceptedSize(500.0f, 500.0f).setImageAcceptedSize(1080, 1920).setUserID("user123").setMediaExtra("media_extra").setOrientation(TTAdConstant.VERTICAL).build(), new TTAdNative.RewardVideoAdListener() {
                @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
                public void onRewardVideoCached(final TTRewardVideoAd rewardAd) {
                    // Shown as soon as the cached ad arrives, posted to the UI thread like the
                    // full-screen path.
                    if (rewardAd != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    rewardAd.showRewardVideoAd(activity);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
                public void onRewardVideoCached() {
                }

                @Override
                public void onError(int code, String message) {
                    // Load failure reports flag 0, because the flag was reset before loading.
                    RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
                }

                @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
                public void onRewardVideoAdLoad(TTRewardVideoAd rewardAd) {
                    // The reward arrival and verification callbacks are empty. The flag here
                    // reflects only the video playing to its end, not the SDK's reward
                    // verification.
                    rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onRewardArrived(boolean verify, int rewardType, Bundle extra) {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg) {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onSkippedVideo() {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onVideoError() {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onAdShow() {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onAdVideoBarClick() {
                            if (AdConfigPrefs.isRecordUserActionEnabled(activity)) {
                                AdReportUtil.reportAdEvent(activity, 5);
                                // Same gated click reporting as the full-screen ad, with its own
                                // adtype tag.
                                StatsReporter.report(activity, AdUrlBuilder.buildAdUrl(activity, "click") + "&adplatform=csj&adtype=game激励2");
                            }
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onAdClose() {
                            // Reports 1 only if onVideoComplete ran before the close.
                            RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onVideoComplete() {
                            RewardAdBridge.this.adRewardState = 1;
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions from building the slot or starting the load end here. The page gets no
            // finish callback.
            e.printStackTrace();
        }
    }

    /**
     * Runs VLION_JSSDK_EVENT.<call> in the page. For example, "onLoadVideo()" runs
     * VLION_JSSDK_EVENT.onLoadVideo(). context must be an Activity; any other Context makes the
     * cast throw ClassCastException before anything is posted.
     */
    public void callJsEvent(final Context context, final String call, final WebView webView) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // From API 19 the result of evaluateJavascript is ignored. The javascript: prefix
                // is parsed by the JS engine as a statement label, so the call itself still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        webView.evaluateJavascript("javascript:VLION_JSSDK_EVENT." + call, new ValueCallback<String>() {
                            @Override // android.webkit.ValueCallback
                            public void onReceiveValue(String value) {
                            }
                        });
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If evaluateJavascript throws, the method returns without falling back to
                        // loadUrl.
                        return;
                    }
                }
                // Below API 19 the call is run by loading a javascript: URL.
                webView.loadUrl("javascript:VLION_JSSDK_EVENT." + call);
            }
        });
    }

    /**
     * First half of the VLION flow: it loads a reward ad and keeps it for onRenderAd instead of
     * showing it. Progress reaches the page only as VLION_JSSDK_EVENT calls, never as
     * finish_game_ad_callback.
     */
    private void preloadRewardVideoAd(final Context context, String codeId, final WebView webView) {
        if (AdConfigPrefs.isWyBlack(context) || ActivityStateUtil.isActivityDestroyed(context)) {
            return;
        }
        try {
            TTAdManager adManager = AdManagerProvider.getAdManager();
            if (adManager == null) {
                return;
            }
            // Cleared before the new request, so onRenderAd cannot show an older ad while this one
            // loads or after it fails.
            this.rewardVideoAd = null;
            adManager.createAdNative(context).loadRewardVideoAd(new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setExpressViewAcceptedSize(500.0f, 500.0f).setImageAcceptedSize(1080, 1920).setUserID("user123").setMediaExtra("media_extra").setOrientation(TTAdConstant.VERTICAL).build(), new TTAdNative.RewardVideoAdListener() {
                @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
                public void onRewardVideoCached() {
                    // The no-argument cached callback is what tells the page the video is ready,
                    // through onLoadVideo().
                    RewardAdBridge.this.callJsEvent(context, "onLoadVideo()", webView);
                }

                @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
                public void onRewardVideoCached(TTRewardVideoAd rewardAd) {
                }

                @Override
                public void onError(int code, String message) {
                    // Logs the SDK message, then reports failure to the page as onRequestFailed().
                    ErrorLogger.logMessage(context, "激励视频加载错误csj_" + message);
                    RewardAdBridge.this.callJsEvent(context, "onRequestFailed()", webView);
                }

                @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
                public void onRewardVideoAdLoad(TTRewardVideoAd rewardAd) {
                    // Stored for onRenderAd. The listener set on it turns playback events into
                    // page events.
                    RewardAdBridge.this.rewardVideoAd = rewardAd;
                    RewardAdBridge.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onRewardArrived(boolean verify, int rewardType, Bundle extra) {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onSkippedVideo() {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onAdShow() {
                            // Sent when the ad starts showing, so the page knows playback began.
                            RewardAdBridge.this.callJsEvent(context, "onVideoPlayStart()", webView);
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onAdVideoBarClick() {
                            // The page is told about every click. Stats reporting additionally
                            // depends on the preference, as in the other loaders.
                            RewardAdBridge.this.callJsEvent(context, "onVideoClicked()", webView);
                            if (AdConfigPrefs.isRecordUserActionEnabled(context)) {
                                AdReportUtil.reportAdEvent(context, 5);
                                StatsReporter.report(context, AdUrlBuilder.buildAdUrl(context, "click") + "&adplatform=csj&adtype=game激励");
                            }
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onAdClose() {
                            // Sent on every close, whether the video finished or was skipped.
                            RewardAdBridge.this.callJsEvent(context, "onVideoClosed()", webView);
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onVideoComplete() {
                            // Sent when playback reaches the end. Reward verification is reported
                            // separately.
                            RewardAdBridge.this.callJsEvent(context, "onVideoFinish()", webView);
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onVideoError() {
                            // On a playback error the page gets onRewardVerify() and then
                            // onVideoClosed(), in that order, so a failed video ends like a
                            // rewarded one.
                            ErrorLogger.logMessage(context, "激励视频播放错误csj");
                            RewardAdBridge.this.callJsEvent(context, "onRewardVerify()", webView);
                            RewardAdBridge.this.callJsEvent(context, "onVideoClosed()", webView);
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener
                        public void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg) {
                            // Sent only when the SDK verified the reward.
                            if (verify) {
                                // Not sent when verify is false, so the page then sees only the
                                // close event.
                                RewardAdBridge.this.callJsEvent(context, "onRewardVerify()", webView);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions before or during the request are logged with the error logger. The page
            // gets no event, and rewardVideoAd stays null if it was already cleared.
            ErrorLogger.logException(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Runs script in the page on the UI thread. It uses the same API 19 split as callJsEvent and has
     * no fallback if evaluateJavascript throws.
     */
    public void evaluateJs(Activity activity, final WebView webView, final String script) {
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        // The result is discarded, as in callJsEvent. The javascript: prefix is
                        // read as a label, so the script still runs.
                        webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                            @Override // android.webkit.ValueCallback
                            public void onReceiveValue(String value) {
                            }
                        });
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returns without the loadUrl fallback, so a throw here drops the script.
                        return;
                    }
                }
                // Before API 19 the script runs by loading a javascript: URL.
                webView.loadUrl("javascript:" + script);
            }
        });
    }

    /**
     * Turns a callback argument into a quoted JS string literal so it cannot break the generated
     * call. For example, a"b becomes "a\"b". A null argument first becomes the text null, which
     * gives "null" as a string and not a JS null.
     */
    private static String jsStringLiteral(String s) {
        return JSONObject.quote(String.valueOf(s));
    }

    /**
     * Type 2 path: a splash ad laid over the activity content. Its flag stays 0 unless the
     * countdown runs out.
     */
    private void loadGameSplashAd(final Activity activity, final WebView webView, final int type, final String callbackArg1, final String callbackArg2) {
        if (AdConfigPrefs.isWyBlack(activity) || ActivityStateUtil.isActivityDestroyed(activity)) {
            return;
        }
        this.adRewardState = 0;
        TTAdManager adManager = AdManagerProvider.getAdManager();
        if (adManager == null) {
            return;
        }
        // The trailing 3000 is the load timeout in milliseconds. When it passes, onTimeout fires
        // instead of a load.
        adManager.createAdNative(activity).loadSplashAd(new AdSlot.Builder().setCodeId(activity.getString(R.string.csj_splash_id)).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build(), new TTAdNative.SplashAdListener() {
            @Override // com.bytedance.sdk.openadsdk.TTAdNative.SplashAdListener
            @MainThread
            public void onTimeout() {
                // A timeout reports flag 0, because nothing has played.
                RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
            }

            @Override
            @MainThread
            public void onError(int code, String message) {
                RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
            }

            @Override // com.bytedance.sdk.openadsdk.TTAdNative.SplashAdListener
            @MainThread
            public void onSplashAdLoad(TTSplashAd splashAd) {
                // A null ad returns without any finish callback to the page.
                if (splashAd == null) {
                    return;
                }
                // Any exception while adding views or wiring the listener is swallowed. The page
                // then gets no finish callback.
                try {
                    // A full-size RelativeLayout is added on top of the content frame so the
                    // splash covers the game. Both the skip and the time-over handlers remove it.
                    FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    RelativeLayout relativeLayout = new RelativeLayout(activity);
                    frameLayout.addView(relativeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    relativeLayout.addView(splashAd.getSplashView());
                    splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override // com.bytedance.sdk.openadsdk.TTSplashAd.AdInteractionListener
                        public void onAdShow(View view, int adType) {
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTSplashAd.AdInteractionListener
                        public void onAdClicked(View view, int adType) {
                            if (AdConfigPrefs.isRecordUserActionEnabled(activity)) {
                                AdReportUtil.reportAdEvent(activity, 5);
                                StatsReporter.report(activity, AdUrlBuilder.buildAdUrl(activity, "click") + "&adplatform=csj&adtype=开屏game");
                            }
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTSplashAd.AdInteractionListener
                        public void onAdSkip() {
                            try {
                                // Skipping removes the overlay and reports the flag unchanged,
                                // which is 0 after the reset.
                                frameLayout.removeView(relativeLayout);
                                RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
                            } catch (Exception e) {
                            }
                        }

                        @Override // com.bytedance.sdk.openadsdk.TTSplashAd.AdInteractionListener
                        public void onAdTimeOver() {
                            try {
                                // A countdown that runs out counts as watched. The flag is set to
                                // 1 before the script is built, so this report carries 1.
                                frameLayout.removeView(relativeLayout);
                                RewardAdBridge.this.adRewardState = 1;
                                RewardAdBridge.this.evaluateJs(activity, webView, "game_self.finish_game_ad_callback(" + type + ", " + jsStringLiteral(callbackArg1) + ", " + jsStringLiteral(callbackArg2) + ", " + RewardAdBridge.this.adRewardState + ")");
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }, 3000);
    }
}
