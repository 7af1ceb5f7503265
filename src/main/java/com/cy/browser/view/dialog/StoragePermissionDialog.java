/*
 * Builds and shows a PermissionDialog in one static call, wiring its buttons to the two runnables
 * passed in.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;

import com.cy.browser.R;

/**
 * Asks for all-files access (Android 11+); "go to settings" runs onSettings, "cancel" onCancel.
 */
public class StoragePermissionDialog {

    public static void show(Activity activity, final Runnable onSettings, final Runnable onCancel) {
        PermissionDialog dialog = new PermissionDialog(activity, new PermissionDialog.Callback() {
            @Override
            public void onConfirm() {
                onSettings.run();
            }

            @Override
            public void onCancel() {
                onCancel.run();
            }
        }, R.style.dialog);
        dialog.setTitle("需要存储权限");
        dialog.setMessage("浏览器需要文件访问权限来保存下载、书签和缓存，是否去设置？");
        dialog.setNegativeText("取消");
        dialog.setPositiveText("去设置");
        // Not cancelable, so back cannot close it and one of the two runnables always runs.
        dialog.setCancelable(false);
        dialog.show();
    }
}
