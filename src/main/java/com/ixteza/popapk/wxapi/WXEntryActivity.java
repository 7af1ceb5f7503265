/*
 * Receives WeChat callbacks through the inherited Umeng handler, running a shared hook first
 * during creation.
 */
package com.ixteza.popapk.wxapi;

import android.os.Bundle;

import com.tormetra.publiccode.util.ActivityHooks;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调入口Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the hook acts before the base class handles the callback.
        ActivityHooks.beforeCreate(this);
        super.onCreate(savedInstanceState);
    }

}
