/*
 * Loads a full-screen interstitial ad through the mediation SDK and exposes it along with bidding
 * diagnostics. load stores the code id, then loads at once if the SDK config is already loaded, or
 * registers configCallback so loadAd runs once the config arrives. loadAd creates a new
 * GMInterstitialFullAd for the stored activity, builds a slot and reports the outcome to the
 * constructor's callback. The reader methods all act on the latest ad and return early, or return
 * null, before loadAd has run.
 */
package com.cy.browser.ads;

import android.app.Activity;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.cy.browser.BrowserApplication;
import com.cy.browser.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdLoader {

    /**
     * Replaced by each loadAd call; it is null until the first load, which every reader method
     * checks.
     */
    private GMInterstitialFullAd ad;
    private Activity activity;
    /**
     * Kept in a field because the config callback may fire later and must use the id from the most
     * recent load call.
     */
    private String codeId;
    private GMInterstitialFullAdLoadCallback loadCallback;

    /**
     * Stores references only; no request is made until load is called.
     */
    public InterstitialAdLoader(Activity activity, GMInterstitialFullAdLoadCallback loadCallback) {
        this.activity = activity;
        this.loadCallback = loadCallback;
    }

    /**
     * Replaces any previous ad object, so the earlier instance is no longer reachable through this
     * loader.
     */
    private void loadAd(String codeId){
        ad = new GMInterstitialFullAd(activity, codeId);

        Map<String, String> customData = new HashMap<>();
        customData.put("gdt","gdt custom data");
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) //百度信息流、激励个性化设置
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())  //广点通信息流、激励个性化设置
                .setImageAdSize(600,600) //根据广告平台规则，个性化设置
                .setVolume(0.5f)  //设置初始音量
                .setUserID("user123")//用户id
                .setCustomData(customData) //用户自定义信息透传
                .setRewardName("金币") //奖励名称
                .setRewardAmount(3)  //奖励数量
                .setOrientation(2)//期望视频的播放方向
                .setBidNotify(true)
                .build();
        ad.loadAd(adSlot,loadCallback);
    }

    /**
     * Reads three views of the bidding state: each multi-bidding entry, the single best-priced
     * entry and each cache-pool entry. Each of these is guarded against a null list or a null
     * entry.
     */
    public void readEcpmInfo(){
        if (ad == null){
            return;
        }
        List<GMAdEcpmInfo> multiBiddingList = ad.getMultiBiddingEcpm();
        if (multiBiddingList!= null) {
            for (GMAdEcpmInfo ecpmInfo : multiBiddingList) {
                // Joins the platform id, rit id, bidding type, pre-ecpm, level tag, error, request
                // id and both platform names into one line.
                String  log = "***多阶+client相关信息***"
                        + " AdNetworkPlatformId" + ecpmInfo.getAdNetworkPlatformId() + "  "
                        + "AdNetworkRitId:" + ecpmInfo.getAdNetworkRitId() + "  "
                        + "ReqBiddingType:" + ecpmInfo.getReqBiddingType() + "  "
                        + "PreEcpm:" + ecpmInfo.getPreEcpm() + "  "
                        + "LevelTag:" + ecpmInfo.getLevelTag() + "  "
                        + "ErrorMsg:" + ecpmInfo.getErrorMsg() + "  "
                        + "request_id:" + ecpmInfo.getRequestId() + "  "
                        + "SdkName:" + ecpmInfo.getAdNetworkPlatformName() + "  "
                        + "CustomSdkName:" + ecpmInfo.getCustomAdNetworkPlatformName();
            }
        }

        GMAdEcpmInfo bestEcpm = ad.getBestEcpm();
        if (bestEcpm != null) {
            String  log = "***实时填充/缓存池中价格最优的代码位信息***"
                    + " AdNetworkPlatformId" + bestEcpm.getAdNetworkPlatformId() + "  "
                    + "AdNetworkRitId:" + bestEcpm.getAdNetworkRitId() + "  "
                    + "ReqBiddingType:" + bestEcpm.getReqBiddingType() + "  "
                    + "PreEcpm:" + bestEcpm.getPreEcpm() + "  "
                    + "LevelTag:" + bestEcpm.getLevelTag() + "  "
                    + "ErrorMsg:" + bestEcpm.getErrorMsg() + "  "
                    + "request_id:" + bestEcpm.getRequestId() + "  "
                    + "SdkName:" + bestEcpm.getAdNetworkPlatformName() + "  "
                    + "CustomSdkName:" + bestEcpm.getCustomAdNetworkPlatformName();
        }

        List<GMAdEcpmInfo> cacheList = ad.getCacheList();
        if (cacheList != null) {
            for (GMAdEcpmInfo ecpmInfo : cacheList) {
                String  log = "***缓存池的全部信息***"
                        + " AdNetworkPlatformId" + ecpmInfo.getAdNetworkPlatformId() + "  "
                        + "AdNetworkRitId:" + ecpmInfo.getAdNetworkRitId() + "  "
                        + "ReqBiddingType:" + ecpmInfo.getReqBiddingType() + "  "
                        + "PreEcpm:" + ecpmInfo.getPreEcpm() + "  "
                        + "LevelTag:" + ecpmInfo.getLevelTag() + "  "
                        + "ErrorMsg:" + ecpmInfo.getErrorMsg() + "  "
                        + "request_id:" + ecpmInfo.getRequestId() + "  "
                        + "SdkName:" + ecpmInfo.getAdNetworkPlatformName() + "  "
                        + "CustomSdkName:" + ecpmInfo.getCustomAdNetworkPlatformName();

            }
        }
    }

    public void readLoadInfo() {
        if (ad == null) {
            return;
        }
        String loadInfo = "InterstitialFull ad loadinfos: " + ad.getAdLoadInfoList();
    }

    /**
     * Null until a load call reaches loadAd, which may happen later through the config callback.
     */
    public GMInterstitialFullAd getAd() {
        return ad;
    }

    /**
     * Logs only when an ad exists and the SDK reports a shown ecpm. The message is a string
     * resource formatted with the rit id, network name and pre-ecpm, and it uses the application
     * context rather than the activity.
     */
    public void logShowEcpm(){
        if (ad == null) {
            return;
        }
        GMAdEcpmInfo showEcpm = ad.getShowEcpm();
        if (showEcpm == null) {
            return;
        }
        Logger.e("AdInterstitial", BrowserApplication.getInstance().getApplicationContext().getResources().getString(
                R.string.gromore_ecpm_log, showEcpm.getAdNetworkRitId(),
                showEcpm.getAdnName(),
                showEcpm.getPreEcpm()));
    }

    /**
     * Created with the loader and registered only when load finds the config not yet loaded. When
     * it fires, it calls loadAd with whatever codeId is current.
     */
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadAd(codeId);
        }
    };

    public void load(String codeId) {
        this.codeId = codeId;
        // Loading before the SDK config has arrived is deferred rather than attempted.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd(codeId);
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }
}
