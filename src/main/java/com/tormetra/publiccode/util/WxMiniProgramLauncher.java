/*
 * Opens a released WeChat mini program through the WeChat open SDK from one process-wide instance.
 * getInstance stores the application context before it touches the holder class, so the lazily
 * built instance can read its app ID and register with the SDK. launchMiniProgram shows a toast
 * and stops when WeChat is missing, and otherwise sends the launch request.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.widget.Toast;

import com.cy.browser.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxMiniProgramLauncher {

    private static Context appContext;
    public IWXAPI api; // 微信 API 接口

    private static class InstanceHolder {
        private static final WxMiniProgramLauncher INSTANCE = new WxMiniProgramLauncher();
    }

    public static WxMiniProgramLauncher getInstance(Context context) {
        // This assignment has to happen before the holder class is first touched, because the
        // constructor reads appContext.
        appContext = context.getApplicationContext();
        return InstanceHolder.INSTANCE;
    }

    private WxMiniProgramLauncher() {
        String appId = appContext.getString(R.string.weixin_appid);
        // 注册微信 SDK
        api = WXAPIFactory.createWXAPI(appContext, appId);
        api.registerApp(appId);
    }

    /**
     * 拉起微信小程序
     *
     * @param userName 微信小程序的原始ID
     * @param path     微信小程序的跳转路径
     */
    public void launchMiniProgram(String userName, String path) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(appContext, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 小程序原始 ID
        req.path = path; // 小程序的跳转路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版
        api.sendReq(req);
    }
}
