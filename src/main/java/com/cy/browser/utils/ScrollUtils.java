/*
 * Animates the top bar's vertical translation and sets bar sizes from dp values; the bar's layout
 * position never changes, only how far it is shifted.
 */
package com.cy.browser.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cy.browser.core.controller.Tab;
import com.cy.browser.view.MyNestedScrollParent;

/**
 * Slides the top bar in and out of view over the page, and sizes the bars' places.
 */
public class ScrollUtils {

    public static void showTopBar(MyNestedScrollParent scrollParent, RelativeLayout topBar, int duration) {
        // Cancelling first stops a running hide, so the show starts from wherever the bar is now
        // instead of finishing the slide out.
        topBar.animate().cancel();
        topBar.animate().translationY(0f).setDuration(duration).start();
    }

    /**
     * visible true shows the bar instead. On a home page the bar stays where it is.
     */
    public static void hideTopBar(MyNestedScrollParent scrollParent, RelativeLayout topBar, int duration, Tab tab, boolean visible) {
        if (visible) {
            showTopBar(scrollParent, topBar, duration);
            return;
        }
        if (tab != null && tab.isHomePage()) {
            return;
        }
        topBar.animate().cancel();
        // Moves the bar up by its own height, so it ends just above its place; before layout its
        // height is 0 and the bar does not move.
        topBar.animate().translationY(-topBar.getHeight()).setDuration(duration).start();
    }

    public static void setHeightDp(View view, int dp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Needs layout params to be set already, as they are on an inflated view.
        params.height = DataMigrationUtils.dpToPx(dp);
        view.setLayoutParams(params);
    }

    /**
     * Keeps dp free below the page for the bottom bar.
     */
    public static void setBottomOffset(MyNestedScrollParent scrollParent, int dp) {
        // Only the bottom padding changes; the other sides keep their values.
        scrollParent.setPadding(scrollParent.getPaddingLeft(), scrollParent.getPaddingTop(),
                scrollParent.getPaddingRight(), DataMigrationUtils.dpToPx(dp));
    }
}
