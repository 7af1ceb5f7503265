/*
 * Builds a Dialog in the dialog style whose content is the inflated more-menu layout. Its window
 * is docked to the bottom of the screen, full width and as tall as its content, and uses the
 * mystyle window animations.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cy.browser.R;

/**
 * Bottom sheet dialog holding the "more" menu layout (ids more_menu_*). It only builds the
 * window; the subclass looks the views up and wires them.
 */
public class BaseMoreMenuBar extends Dialog {
    protected Context baseContext;
    protected View rootView;

    public BaseMoreMenuBar(Activity activity) {
        super(activity, R.style.dialog);
        baseContext = activity;
        // The layout is inflated with no parent and kept in rootView, so subclasses can find the
        // menu views in it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_more_menu, null);
        setContentView(rootView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.mystyle);
    }
}
