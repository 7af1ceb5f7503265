/*
 * Passes the context and theme resource straight to Dialog and adds no behaviour of its own.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog with a theme; callers set its content through setContentView or its window.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
