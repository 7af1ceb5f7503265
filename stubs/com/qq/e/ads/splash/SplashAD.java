// Stand-in for Tencent GDT's SplashAD: loads at once (no network) and shows a plain "Ad" view in the container.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import stubs.PlainAd;

public class SplashAD {
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        PlainAd.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "empty pos id"));
                return;
            }
            // The expiry is fixed at 30 minutes and onADTick never fires; GDT reports ticks while
            // the skip countdown runs.
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            PlainAd.show(container, listener::onADClicked, listener::onADDismissed);
            listener.onADPresent();
            listener.onADExposure();
        });
    }
}
