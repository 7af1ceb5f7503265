// Stand-in for ByteDance GroMore's GMInterstitialFullAdListener.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMInterstitialFullAdListener {
    void onInterstitialFullShow();
    void onAdOpened();
    void onInterstitialFullClick();
    void onInterstitialFullClosed();
    void onAdLeftApplication();
    void onInterstitialFullShowFail(AdError adError);
    void onSkippedVideo();
    void onVideoComplete();
    void onVideoError();
    void onRewardVerify(RewardItem rewardItem);
}
