/*
 * Reuses PermissionDialog with exit wording and no title. Confirming saves the tabs through the
 * host and then finishes the activity. A dismiss listener reports onClosed for every way the
 * dialog goes away.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserHost;

/**
 * Asks before leaving the browser. Exit saves the open tabs and finishes the activity; onClosed
 * is reported whenever the dialog goes away.
 */
public class ExitDialog extends PermissionDialog {

    public interface Callback {
        void onClosed();
    }

    public ExitDialog(final Activity activity, final BrowserHost browserHost, final Callback callback) {
        super(activity, new PermissionDialog.Callback() {
            @Override
            public void onConfirm() {
                // Tabs are saved before finish so the open tabs are stored before the activity is
                // torn down.
                browserHost.saveTabs();
                activity.finish();
            }

            // Cancel does nothing further; closing is left to PermissionDialog's dismiss.
            @Override
            public void onCancel() {
            }
        }, R.style.dialog);
        // A button dismisses and a cancel also leads to dismiss, so onClosed runs once for any
        // close path.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onClosed();
            }
        });
        // No setTitle call, so the title view keeps the visibility given by the layout.
        setMessage("确定要退出浏览器吗？");
        setNegativeText("取消");
        setPositiveText("退出");
    }
}
