/*
 * Adds nothing to BaseDialog and passes the context and theme resource straight through.
 */
package com.tormetra.publiccode.view;

import android.content.Context;

/**
 * The name the video dialogs use for BaseDialog.
 */
public class CustomDialog extends BaseDialog {
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
