/*
 * Shows or hides a bar by sliding it between its own height above its resting place and
 * translation 0, or by switching visibility at once when animate is false. isAnimating is one
 * static flag shared by every bar: it is set when a slide starts and cleared in that slide's end
 * listener.
 */
package com.cy.browser.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * Slides the title bar's search bar down into view and back up.
 */
public class SearchBarAnimator {
    public static boolean isAnimating;

    public static void show(Context context, View bar, boolean animate) {
        // The bar is made visible before the slide so it draws during it. If the bar has not been
        // laid out yet, getHeight() is 0 and no slide is seen.
        bar.setVisibility(View.VISIBLE);
        if (!animate) {
            bar.setTranslationY(0f);
            return;
        }
        isAnimating = true;
        bar.setTranslationY(-bar.getHeight());
        bar.animate().translationY(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        }).start();
    }

    public static void hide(Context context, final View bar, boolean animate) {
        if (!animate) {
            bar.setVisibility(View.GONE);
            return;
        }
        isAnimating = true;
        bar.animate().translationY(-bar.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation goes back to 0 once the bar is gone, so a later show without
                // animation finds it in place.
                bar.setVisibility(View.GONE);
                bar.setTranslationY(0f);
                isAnimating = false;
            }
        }).start();
    }
}
