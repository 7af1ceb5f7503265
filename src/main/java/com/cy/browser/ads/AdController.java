/*
 * Picks, loads and shows one launch ad per loadAds call. It chooses between the qq.e SplashAD, the
 * TTAdNative splash and full screen video, the GMSplashAd splash and a GM interstitial, using a
 * string array read from preferences. Splash paths place a full-size RelativeLayout in the
 * activity's content frame, offset below the status bar on API 23 and later, and remove it when
 * the ad ends. Failed loads chain to another loader, steered by the crossPlatformFallback flag or
 * by loadSplash. A shared singleton holds the config array, the interstitial loader and its flags;
 * handler carries web video and WebView work.
 */
package com.cy.browser.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tormetra.publiccode.network.request.http.StatsReporter;
import com.tormetra.publiccode.util.ActivityStateUtil;
import com.tormetra.publiccode.util.AdConfigPrefs;
import com.tormetra.publiccode.util.AppPrefs;
import com.tormetra.publiccode.util.AdUrlBuilder;
import com.tormetra.publiccode.util.AdManagerProvider;
import com.tormetra.publiccode.util.AdReportUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import com.cy.browser.R;
import org.jetbrains.annotations.NotNull;

/**
 * Loads and shows splash, interstitial and full screen video ads.
 */
public class AdController {
    /** GroMore interstitial ad. */
    private InterstitialAdLoader interstitialAd;
    /**
     * Kept as a field so the load callback can call showAd on it after onSplashAdLoadSuccess; each
     * loadGroMoreSplash call replaces the previous instance.
     */
    private GMSplashAd gmSplashAd;
    /** Pangle full screen video ad. */
    TTFullScreenVideoAd fullScreenVideoAd;
    /** Ad config. */
    private String[] adConfig;
    /** GroMore interstitial ready flag. */
    private boolean interstitialReady;
    /** Waiting for interstitial to show. */
    private boolean pendingInterstitial;
    /** Tag for logs. */
    String TAG = "adutilstest";

    /** Singleton instance. */
    private static AdController instance;

    /**
     * Load splash ad by current config.
     *
     * @param context context
     * @param crossPlatformFallback whether a failed load falls back to the other ad platform
     */
    private void loadAdByConfig(Context context, boolean crossPlatformFallback) {
        // When the fast network check passes, the SplashAD path is used whatever adConfig says.
        // Otherwise index 7 picks the loader, and a missing index counts as "0". Example: no fast
        // network, a nine-entry array with [7]="2" goes to loadGroMoreSplash; a value other than
        // "0" to "3" loads nothing.
        if (ActivityStateUtil.isNetAvailableFast(context)) {
            loadGdtSplash(context);
        } else {
            if (adConfig.length < 8 || adConfig[7].equals("0")) {
                loadCsjSplash(context);
            } else if (adConfig[7].equals("1")) {
                loadCsjFullScreenVideo(context, crossPlatformFallback);
            } else if (adConfig[7].equals("2")) {
                loadGroMoreSplash(context, crossPlatformFallback);
            } else if (adConfig[7].equals("3")) {
                loadGroMoreInterstitial(context, true, crossPlatformFallback);
            }
        }
    }

    /**
     * Load Tencent splash ad.
     *
     * @param context context
     */
    final void loadGdtSplash(Context context) {
        // These three package names get no ad from this loader, so any fallback that ends here
        // shows nothing for those builds.
        String packageName = context.getPackageName();
        if (packageName.equals("com.moying.browserplus")
                || packageName.equals("com.sljh.qpbrowser")
                || packageName.equals("com.tormetra.wbrowser")) {
            return;
        }
        // The overlay starts below the status bar only from API 23 (M); on older releases the
        // margin stays 0 and the ad covers the full content area.
        int topHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topHeight = ActivityStateUtil.getStatusBarHeight(context);
        }
        Activity mainActivity = ((Activity) context);
        final FrameLayout layout = mainActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        final RelativeLayout splashLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = topHeight;
        layoutParams.bottomMargin = 0;
        // Unlike the other splash loaders, the overlay is attached before the fetch, so each exit
        // path (dismiss, no ad, exception) has to remove it or an empty layout stays over the
        // content.
        layout.addView(splashLayout, layoutParams);
        try {
            String adCode = context.getString(R.string.gdt_splashid);
            SplashAD splashAd = new SplashAD(context, adCode, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    try {
                        layout.removeView(splashLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNoAD(com.qq.e.comm.util.AdError adError) {

                    try {
                        layout.removeView(splashLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onADPresent() {

                }

                // Click reporting runs only when the user-action switch is on; it records event 5
                // and sends a click URL with the adplatform and adtype parameters appended to the
                // base from AdUrlBuilder.
                @Override
                public void onADClicked() {
                    if (AdConfigPrefs.isRecordUserActionEnabled(context)) {
                        AdReportUtil.reportAdEvent(context, 5);
                        String clickUrl = AdUrlBuilder.buildUrl(
                                context, "click") + "&adplatform=gdt&adtype=开屏";
                        StatsReporter.report(context, clickUrl);

                    }
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLoaded(long expireTimestamp) {

                }
            });
            // The SDK both fetches and renders into splashLayout, so no separate show call
            // follows.
            splashAd.fetchAndShowIn(splashLayout);
        } catch (Exception e) {
            // A constructor or fetch failure still removes the already attached overlay; no other
            // loader is tried from here.
            e.printStackTrace();
            try {
                layout.removeView(splashLayout);
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }

    }

    /** Shows cached video ads and resets the web page cookie. */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 shows the cached fullScreenVideoAd on the Activity carried in obj; 3 and 4
            // call the page's resetCookie with 0 after a load error or 1 after the video closes,
            // on the WebView in obj. Other codes are ignored.
            switch (msg.what) {
                case 2:
                    if (fullScreenVideoAd != null) {
                        fullScreenVideoAd.showFullScreenVideoAd(
                                (Activity) msg.obj,
                                TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                        // Clearing the field means a repeated message 2 finds null and shows
                        // nothing, so a loaded video is shown at most once.
                        fullScreenVideoAd = null;
                    }
                    break;
                case 3:
                    // loadUrl errors are caught so a WebView that can no longer run script does
                    // not break message handling.
                    try {
                        ((WebView) msg.obj).loadUrl("javascript:resetCookie(0);");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        ((WebView) msg.obj).loadUrl("javascript:resetCookie(1);");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    /** Get singleton instance. */
    public static AdController getInstance() {
        // Creates the instance on the first call without locking, so calls are expected from one
        // thread; that thread's looper also becomes the one handler posts to.
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /** Load splash ads for different platforms and statuses. */
    public void loadAds(Context context, int adType) {
        // No ad of any kind is loaded unless all conditions pass, the last being that the SDKs were
        // started (after consent, BrowserApplication.initAdSdk); adConfig is refreshed from
        // preferences on every call.
        if (AppPrefs.isReviewPassed(context) && !AdConfigPrefs.isWyBlack(context) && !ActivityStateUtil.isAdDisabled(context)
                && AdManagerProvider.getAdManager() != null) {
            // The array's length varies: later code checks length before reading indexes 7 to 10,
            // but index 4 is read with no check here, so the array needs at least five entries.
            adConfig = AdConfigPrefs.getSccConfig(context);
            //插全屏广告
            if (adType == 5) {
                // adType 5 skips the index 4 and matchesAdConfig checks and loads the interstitial
                // with no fallback chain.
                loadGroMoreInterstitial(context, false, false);
            } else {
                // With index 4 equal to "5" only the splash counter advances and no ad is
                // requested.
                if (adConfig[4].equals("5")) {
                    AdConfigPrefs.incrementSplashCount(context);
                } else {
                    boolean crossPlatformFallback = false;

                    // Fallback stays off for arrays shorter than ten entries, whatever they hold.
                    if (adConfig.length >= 10 && adConfig[9].equals("1")) {
                        crossPlatformFallback = true;
                    }

                    // Only a match advances the splash counter; a mismatch goes straight to the
                    // interstitial loader without counting.
                    if (ActivityStateUtil.matchesAdConfig(context, adConfig)) {
                        AdConfigPrefs.incrementSplashCount(context);
                        loadAdByConfig(context, crossPlatformFallback);
                    } else {
                        //是否直接加载插屏广告
                        loadGroMoreInterstitial(context, false, crossPlatformFallback);
                    }
                }
            }
        }
    }

    /** Load Pangle splash ad, fall back to the Tencent splash on failure. */
    private void loadCsjSplash(final Context context) {
        int topHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topHeight = ActivityStateUtil.getStatusBarHeight(context);
        }
        Activity mainActivity = ((Activity) context);
        final FrameLayout layout = mainActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        final RelativeLayout splashLayout = new RelativeLayout(context);
        // Returning true consumes every touch on the overlay, so taps do not reach the content
        // underneath while the splash is up.
        splashLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = topHeight;
        layoutParams.bottomMargin = 0;
        try {
            String adCode = context.getString(R.string.csj_splashid);

            TTAdNative adNative = AdManagerProvider.getAdManager().createAdNative(context);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adCode)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(ActivityStateUtil.getScreenWidth(context), ActivityStateUtil.getScreenHeight(context))
                    .build();
            // The provider's manager is tried first; a null result falls back to the manager from
            // TTAdSdk.
            if (adNative == null) {
                adNative = TTAdSdk.getAdManager().createAdNative(context);
            }
            // The last argument is a 5000 ms load timeout; both onError and onTimeout fall back to
            // loadGdtSplash.
            adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int code, String message) {

                    loadGdtSplash(context);
                }

                @MainThread
                @Override
                public void onTimeout() {
                    loadGdtSplash(context);
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    // A null ad returns with no overlay added and no fallback, so nothing is
                    // shown.
                    if (ad == null) {
                        return;
                    }
                    // The overlay is attached only once an ad exists, so error and timeout paths
                    // have nothing to remove.
                    layout.addView(splashLayout, layoutParams);
                    View view = ad.getSplashView();
                    splashLayout.addView(view);
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            if (AdConfigPrefs.isRecordUserActionEnabled(context)) {
                                AdReportUtil.reportAdEvent(context, 5);
                                String clickUrl = AdUrlBuilder.buildUrl(
                                        context, "click") + "&adplatform=csj&adtype=开屏";
                                StatsReporter.report(context, clickUrl);

                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onAdSkip() {
                            try {
                                layout.removeView(splashLayout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            try {
                                layout.removeView(splashLayout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
            loadGdtSplash(context);
        }

    }


    /** Load GroMore splash ad. */
    private void loadGroMoreSplash(final Context context, final boolean crossPlatformFallback) {
        int topHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topHeight = ActivityStateUtil.getStatusBarHeight(context);
        }
        Activity mainActivity = ((Activity) context);
        final FrameLayout layout = mainActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        final RelativeLayout splashLayout = new RelativeLayout(context);
        splashLayout.setOnTouchListener((v, event) -> true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = topHeight;
        layoutParams.bottomMargin = 0;
        try {
            String adCode;
            // Arrays with at least eleven entries supply the ad code at index 10; shorter ones use
            // the gm_splash resource.
            if (adConfig.length < 11) {
                adCode = context.getString(R.string.gm_splash);
            } else {
                adCode = adConfig[10];
            }

            gmSplashAd = new GMSplashAd(((Activity) context), adCode);
            // Dismiss, show failure and skip each remove the overlay, covering every way the shown
            // splash can end.
            gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
                @Override
                public void onAdClicked() {
                    if (AdConfigPrefs.isRecordUserActionEnabled(context)) {
                        AdReportUtil.reportAdEvent(context, 5);
                        String clickUrl = AdUrlBuilder.buildUrl(
                                context, "click") + "&adplatform=gromore&adtype=开屏";
                        StatsReporter.report(context, clickUrl);
                    }
                }

                @Override
                public void onAdDismiss() {
                    try {
                        layout.removeView(splashLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdShowFail(@NonNull @NotNull AdError adError) {
                    try {
                        layout.removeView(splashLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdSkip() {
                    try {
                        layout.removeView(splashLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The slot uses a 10000 ms timeout, screen-sized images and full volume with sound on.
            GMAdSlotSplash adSlotSplash = new GMAdSlotSplash.Builder()
                    .setImageAdSize(UIUtils.getScreenWidth(context), UIUtils.getScreenHeight(context))
                    .setSplashPreLoad(true)
                    .setMuted(false)
                    .setVolume(1.0f)
                    .setTimeOut(10000)
                    .build();
            gmSplashAd.loadAd(adSlotSplash, new GMSplashAdLoadCallback() {
                @Override
                public void onAdLoadTimeout() {
                    // Fallback hands over to the full screen video with fallback turned off, so
                    // the chain cannot loop back here. Example: loadGroMoreSplash(true) fails,
                    // loadCsjFullScreenVideo(false) fails, then loadSplash runs.
                    if (crossPlatformFallback) {
                        loadCsjFullScreenVideo(context, false);
                    } else {
                        loadSplash(context);
                    }
                }

                @Override
                public void onSplashAdLoadFail(@NonNull @NotNull AdError adError) {
                    if (crossPlatformFallback) {
                        loadCsjFullScreenVideo(context, false);
                    } else {
                        loadSplash(context);
                    }
                }

                @Override
                public void onSplashAdLoadSuccess() {
                    // The overlay is added only on success and showAd renders into it, so load
                    // failures leave nothing attached.
                    layout.addView(splashLayout, layoutParams);
                    gmSplashAd.showAd(splashLayout);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (crossPlatformFallback) {
                loadCsjFullScreenVideo(context, false);
            } else {
                loadSplash(context);
            }
        }


    }

    /** Load Pangle full screen video. */
    private void loadCsjFullScreenVideo(final Context context, final boolean crossPlatformFallback) {
        try {
            String adCode = context.getString(R.string.csj_fullscreenid_huawei);

            // Unlike loadCsjSplash there is no TTAdSdk retry; a null adNative throws inside the
            // try, and the catch runs the same fallback as onError.
            TTAdNative adNative = AdManagerProvider.getAdManager().createAdNative(context);
            // Requests a vertical express video with a 500 by 500 accepted size; nothing here
            // saves it to fullScreenVideoAd.
            AdSlot adSlot = new AdSlot.Builder().setCodeId(adCode)
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();

            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {

                    // Fallback goes to the GMSplashAd path with fallback off; without fallback it
                    // ends at loadSplash.
                    if (crossPlatformFallback) {
                        loadGroMoreSplash(context, false);
                    } else {
                        loadSplash(context);
                    }
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                }

                @Override
                public void onFullScreenVideoCached() {
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    // The cached ad is shown at once on the context cast to Activity, so this path
                    // needs an Activity and never waits on handler.
                    if (ttFullScreenVideoAd != null) {
                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                if (AdConfigPrefs.isRecordUserActionEnabled(context)) {
                                    AdReportUtil.reportAdEvent(context, 5);
                                    String clickUrl = AdUrlBuilder.buildUrl(
                                            context, "click") + "&adplatform=csj&adtype=开屏";
                                    StatsReporter.report(context, clickUrl);
                                }
                            }

                            @Override
                            public void onAdClose() {
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onSkippedVideo() {
                            }
                        });
                        ttFullScreenVideoAd.showFullScreenVideoAd((Activity) context,
                                TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if(crossPlatformFallback){
                loadGroMoreSplash(context,false);
            }else{
                loadSplash(context);
            }
        }
    }

    /** Load Tencent or Pangle splash ad. */
    private void loadSplash(Context context) {
        // A fast network picks SplashAD, otherwise the TTAdNative splash, whose own failures then
        // fall back to SplashAD.
        if (ActivityStateUtil.isNetAvailableFast(context)) {
            loadGdtSplash(context);
        }else{
            loadCsjSplash(context);
        }
    }

    /** Show GroMore interstitial ad. */
    private void showInterstitial(final Context context) {
        // Shows only after onInterstitialFullCached set the ready flag and the loader holds an ad
        // that reports isReady; otherwise it returns silently.
        if (!interstitialReady || interstitialAd == null || interstitialAd.getAd() == null
                || !interstitialAd.getAd().isReady()) {
            return;
        }
        interstitialAd.getAd().setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                String logcatStr = "插全屏展示：" + interstitialAd.getAd().getShowEcpm();

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onInterstitialFullClick() {
                if (AdConfigPrefs.isRecordUserActionEnabled(context)) {
                    AdReportUtil.reportAdEvent(context, 5);
                    String clickUrl = AdUrlBuilder.buildUrl(
                            context, "click") + "&adplatform=gromore&adtype=插全屏";
                    StatsReporter.report(context, clickUrl);

                }
            }

            @Override
            public void onInterstitialFullClosed() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onInterstitialFullShowFail(@NonNull AdError adError) {

            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
            }

            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
            }
        });
        // The listener is set before showAd so the click callback is in place for the whole
        // display.
        interstitialAd.getAd().showAd((Activity) context);
        interstitialAd.logShowEcpm();
        // Resetting the flag makes later calls return early until a new cached callback sets it
        // again.
        interstitialReady = false;
    }

    /** Release the cached full screen video ad. */
    public void release() {
        // Only drops the reference; a message 2 still queued in handler then finds null and shows
        // nothing.
        try {
            if (fullScreenVideoAd != null) {
                fullScreenVideoAd = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Load GroMore interstitial ad. */
    private void loadGroMoreInterstitial(final Context context, final boolean isStandardAd,
            final boolean crossPlatformFallback) {
        // pendingInterstitial marks that the ad should be shown as soon as
        // onInterstitialFullCached fires rather than kept for later.
        interstitialReady = false;
        pendingInterstitial = true;
        // The resource code is used when the caller asks for it or the device brand is huawei and
        // index 4 is not "3". Example: brand huawei, [4]="1", isStandardAd false gives
        // gm_full_huawei.
        final boolean isLoadHwStandardAd =
                isStandardAd || (ActivityStateUtil.getDeviceBrand(context).equals("huawei")
                        && !adConfig[4].equals("3"));
        String codeId;
        if (isLoadHwStandardAd) {
            codeId = context.getString(R.string.gm_full_huawei);
        } else {
            // Non-resource codes come from index 8 when the array has at least nine entries, else
            // from gm_full_normal.
            if(adConfig ==null || adConfig.length<9){
                codeId = context.getString(R.string.gm_full_normal);
            }else{
                codeId = adConfig[8];
            }

        }
        // Each call replaces the loader, and the callbacks read the interstitialAd field when they
        // fire, so they act on whichever loader is current then.
        interstitialAd = new InterstitialAdLoader(((Activity) context),
                new GMInterstitialFullAdLoadCallback() {
                    @Override
                    public void onInterstitialFullAdLoad() {

                        // A loaded ad is marked ready and its eCPM and load info are read, but
                        // showing waits for the cached callback.
                        interstitialReady = true;
                        interstitialAd.readEcpmInfo();
                        interstitialAd.readLoadInfo();
                    }

                    @Override
                    public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                        interstitialReady = false;
                        interstitialAd.readLoadInfo();
                        // Fallback order on failure: the resource-code path tries the full screen
                        // video with the same flag; otherwise fallback tries the GMSplashAd path
                        // with fallback on, and without it loadSplash. Example: [7]="3" with
                        // fallback on: interstitial fails, video fails, GMSplashAd path with
                        // fallback off, then loadSplash.
                        if(isLoadHwStandardAd){
                            loadCsjFullScreenVideo(context,crossPlatformFallback);
                        }else{
                            if(crossPlatformFallback){
                                loadGroMoreSplash(context,true);
                            }else{
                                loadSplash(context);
                            }
                        }

                    }

                    @Override
                    public void onInterstitialFullCached() {

                        // Showing happens here because the ad is cached; showInterstitial requires
                        // the ready flag set just before.
                        interstitialReady = true;
                        if (pendingInterstitial) {
                            showInterstitial(context);
                        }
                    }
                });

        // The load starts only after the callback is stored in interstitialAd, so callbacks can
        // refer to the field.
        interstitialAd.load(codeId);
    }

    /** Load full screen video for a web page. */
    public void loadWebFullScreenVideo(final Context context, final WebView view) {
        // Takes the manager straight from TTAdSdk rather than AdManagerProvider, and uses its own
        // code id.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(context.getString(R.string.csj_fullscreenvideo_id))
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {

                // Errors post message 3 so handler calls resetCookie(0) on the page through
                // handler's looper instead of calling the WebView from the SDK callback.
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = view;
                handler.sendMessage(msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {


                // The loaded ad waits in the field until the cached callback posts message 2,
                // which shows and clears it; if cached arrived first, the null check in handler
                // would show nothing.
                fullScreenVideoAd = ttFullScreenVideoAd;
                if (fullScreenVideoAd != null) {
                    fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                            // Closing posts message 4, which calls resetCookie(1) on the same
                            // WebView.
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            msg.obj = view;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onVideoComplete() {
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                // The context travels in obj and handler casts it to Activity to show the video,
                // so the caller's context must be an Activity.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = context;
                handler.sendMessage(msg);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }


}
