/*
 * Starts the GMMediationAdSdk mediation SDK at most once per process. init defers to initSdk,
 * which passes the context and a fresh config to GMMediationAdSdk.initialize until one call has
 * completed. buildConfig assembles that config from the app id resource, a device id, segment user
 * info with custom pairs, Pangle options, privacy answers and local extras.
 */
package com.cy.browser.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.tormetra.publiccode.util.ActivityStateUtil;

import java.util.HashMap;
import java.util.Map;

import com.cy.browser.R;

public class AdSdkInitializer {

    /**
     * Static, so it lasts for the whole process. It is set only after initialize returns, so if
     * initialize throws, the flag stays false and the next init call tries again.
     */
    private static boolean initialized;

    /**
     * Public entry point; once the first call has completed, repeated calls do nothing.
     */
    public static void init(Context context) {
        initSdk(context);
    }

    private static void initSdk(@NonNull Context context) {
        if (!initialized) {
            GMMediationAdSdk.initialize(context, buildConfig(context));
            initialized = true;
        }
    }

    /**
     * Builds a new config object on every call and never touches the initialized flag, so calling
     * it does not start the SDK.
     */
    public static GMAdConfig buildConfig(Context context) {
        //设置自定义的渠道
        GMConfigUserInfoForSegment userInfo = new GMConfigUserInfoForSegment();
        userInfo.setUserId("msdk-demo");//渠道用户id
        userInfo.setGender("male");//性别
        userInfo.setChannel("msdk-channel");//自定义渠道
        userInfo.setSubChannel("msdk-sub-channel");//自定义子渠道
        userInfo.setAge(999);//用户年龄
        userInfo.setUserValueGroup("msdk-demo-user-value-group");//用户价值分组

        // String pairs attached to the segment user info, separate from the local extras below.
        Map<String, String> customInfos = new HashMap<>();
        customInfos.put("aaaa", "test111");
        customInfos.put("bbbb", "test222");
        userInfo.setCustomInfos(customInfos);

        // Object-valued map handed to the builder through setLocalExtra at the end of the chain.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("1111", "22222");
        localExtra.put("22222", "33333");
        localExtra.put("44444", "5555");
        return new GMAdConfig
                .Builder()
                .setAppId(context.getString(R.string.csj_appid))
                .setAppName("高速浏览器_android")
                .setDebug(true)
                .setPublisherDid(ActivityStateUtil.getDeviceId(context))
                .setOpenAdnTest(false)
                .setConfigUserInfoForSegment(userInfo)//配置自定义渠道
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false) //true表示是付费用户，false表示非付费用户
                        .setTitleBarTheme(1) //落地页title栏样式
                        .setAllowShowNotify(true) //是否允许SDK展示通知栏提示
                        .setAllowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .setDirectDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .setIsUseTextureView(true) //使用TextureView控件播放视频
                        .setNeedClearTaskReset()
                        .setKeywords("")
                        .build())//穿山甲配置
                .setPrivacyConfig(new GMPrivacyConfig() {

                    @Override
                    public String getMacAddress() {
                        return "";
                    }

                    /**
                     * 是否可以使用手机的状态
                     */
                    @Override
                    public boolean isCanUsePhoneState() {
                        // Always lets the SDK use the phone state.
                        return true;
                    }

                    @Override
                    public GMAdConstant.ADULT_STATE getAgeGroup() {
                        // Always reports the adult age group to the SDK.
                        return GMAdConstant.ADULT_STATE.AGE_ADULT;
                    }

                })
                .setLocalExtra(localExtra)//额外的配置
                .build();
    }

}
