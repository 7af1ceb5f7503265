/*
 * Opens the system's default-apps settings, falling back to this app's details page where that
 * screen is missing. Each resume checks whether an http view intent resolves to this package and
 * shows the result.
 */
package com.cy.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

/**
 * How to make this app the default browser, with a button to the system's default-apps settings
 * (extra "from": where the user came from, "1" from the browser's intent).
 */
public class SetDefaultActivity extends RootActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("设为默认浏览器");
        findViewById(R.id.set_default_go).setOnClickListener(v -> {
            // Some devices have no activity for the default-apps action, and startActivity then
            // throws ActivityNotFoundException.
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume so the text updates after the user returns from settings. With no
        // default set, MATCH_DEFAULT_ONLY resolves to the system chooser, whose package differs,
        // so this reads as not default.
        ResolveInfo info = getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
        boolean isDefault = info != null && getPackageName().equals(info.activityInfo.packageName);
        ((TextView) findViewById(R.id.set_default_state)).setText(isDefault
                ? "本浏览器已是默认浏览器" : "在系统设置的“默认应用”中，把“浏览器”选为本应用。");
    }
}
