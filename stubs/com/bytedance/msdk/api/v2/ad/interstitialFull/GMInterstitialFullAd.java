// Stand-in for ByteDance GroMore's GMInterstitialFullAd: loads at once (no network) and shows a plain "Ad" view over the activity.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import java.util.ArrayList;
import java.util.List;

import stubs.PlainAd;

public class GMInterstitialFullAd {
    private final String adUnitId;
    private GMInterstitialFullAdListener listener;
    private boolean ready;
    private GMAdEcpmInfo loaded;
    private GMAdEcpmInfo shown;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The slot is ignored; GroMore uses its size, volume, orientation and reward settings in the
     * request.
     */
    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        PlainAd.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onInterstitialFullLoadFail(new AdError(40006, "empty ad unit id"));
                return;
            }
            ready = true;
            loaded = new GMAdEcpmInfo(adUnitId);
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            listener.onInterstitialFullShowFail(new AdError(40007, "ad not ready"));
            return;
        }
        ready = false;
        shown = loaded;
        // Every close also reports a finished video, while GroMore calls onVideoComplete only when
        // the video plays to its end.
        PlainAd.show(activity, () -> listener.onInterstitialFullClick(), () -> {
            listener.onVideoComplete();
            listener.onInterstitialFullClosed();
        });
        listener.onInterstitialFullShow();
        listener.onAdOpened();
    }

    public List<GMAdEcpmInfo> getMultiBiddingEcpm() {
        return null;
    }

    public GMAdEcpmInfo getBestEcpm() {
        return loaded;
    }

    public List<GMAdEcpmInfo> getCacheList() {
        return null;
    }

    public List<String> getAdLoadInfoList() {
        return new ArrayList<>();
    }

    public GMAdEcpmInfo getShowEcpm() {
        return shown;
    }
}
