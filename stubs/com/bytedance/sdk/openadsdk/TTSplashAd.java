// Stand-in for Pangle's TTSplashAd: a plain "Ad" view that times out after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import stubs.PlainAd;

public class TTSplashAd {
    private final View view;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = PlainAd.label(context, this::clicked);
    }

    private void clicked() {
        listener.onAdClicked(view, 0);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        // Here, setting the listener schedules onAdShow and the timeout; Pangle fires onAdShow
        // when the view is displayed.
        PlainAd.post(() -> listener.onAdShow(view, 0));
        PlainAd.later(listener::onAdTimeOver);
    }
}
