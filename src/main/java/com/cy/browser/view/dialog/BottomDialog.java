/*
 * Inflates its layout and stretches it to the screen width. It then handles two buttons, where
 * only the set button starts an activity. On any click the panel removes itself from its parent
 * and hides that parent.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cy.browser.R;
import com.cy.browser.SetDefaultActivity;
import com.tormetra.publiccode.util.ActivityStateUtil;

/**
 * Bottom promo panel "set as default browser": the button opens SetDefaultActivity, both buttons
 * close the panel and hide its holder.
 */
public class BottomDialog extends LinearLayout implements View.OnClickListener {
    private final Activity activity;

    public BottomDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        inflate(activity, R.layout.view_bottom_dialog, this);
        // the holder gives wrap-content bounds; the panel spans the screen
        getChildAt(0).setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        findViewById(R.id.default_browser_set).setOnClickListener(this);
        findViewById(R.id.default_browser_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.default_browser_set) {
            // The activity is started through ActivityStateUtil, and the panel closes right after,
            // without waiting for any result.
            ActivityStateUtil.startActivity(activity, new Intent(activity, SetDefaultActivity.class));
        }
        ViewGroup holder = (ViewGroup) getParent();
        if (holder != null) {
            holder.removeView(this);
            // The holder is hidden whether or not other children remain in it, unlike
            // AdBlockdBottom.
            holder.setVisibility(GONE);
        }
    }
}
