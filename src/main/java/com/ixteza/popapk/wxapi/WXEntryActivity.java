package com.ixteza.popapk.wxapi;

import android.os.Bundle;

import com.tormetra.publiccode.u111d.u16e2;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调入口Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before WXCallbackActivity's onCreate, so it precedes all base-class setup.
        u16e2.ṵ(this);
        super.onCreate(savedInstanceState);
    }

}
