/*
 * Shows the stored username, or a fixed text when none is stored, and answers a tap on the login
 * button with a short toast only. finish is overridden, so leaving through it, the back key
 * included, hands result code 1070 to the caller.
 */
package com.cy.browser;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.utils.ConfigPrefs;

/**
 * The user centre: who is signed in (nobody: sign-in is a stand-in that signs nobody in). Extra
 * "from" (10 from the menus); leaving answers request 1070 with result 1070 so the browser
 * refreshes.
 */
public class UserCentreActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_centre;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("个人中心");
        String name = ConfigPrefs.getUsername(this);
        ((TextView) findViewById(R.id.user_centre_name)).setText(name != null ? name : "未登录");
        findViewById(R.id.user_centre_login).setOnClickListener(v ->
                Toast.makeText(this, "登录服务暂不可用", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void finish() {
        // Set here rather than on a button so every exit through finish returns 1070.
        setResult(1070);
        super.finish();
    }
}
