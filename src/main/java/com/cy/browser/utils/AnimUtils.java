/*
 * Runs 250 ms ViewPropertyAnimator animations on views. The show and hide helpers cancel any
 * running animation first. Hide animations set GONE in onAnimationEnd and then restore alpha or
 * translation, so the view returns to its normal state for the next show. shrinkToButton and
 * expandFromButton work as a pair: the first moves and scales the container onto the button's
 * centre, and the second returns translation, scale and alpha to their resting values.
 */
package com.cy.browser.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Short view animations of the browser screen and the reader menus.
 */
public class AnimUtils {
    /**
     * Duration in milliseconds of every animation here.
     */
    private static final int DURATION = 250;

    /**
     * The reader whose menu buttons are animated.
     */
    public interface ReaderEventListener {
    }

    public static void showWithAnim(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        // The view starts at half size and fully transparent. setListener(null) drops a listener
        // left on this animator by an earlier hide, which would otherwise set the view GONE when
        // the new animation ends.
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).setListener(null).start();
    }

    /**
     * Shrinks the player's container into the target button; the listener is told when it is done.
     */
    public static void shrinkToButton(View player, View parent, ImageView target, Animator.AnimatorListener listener) {
        // dx and dy move the container's centre onto the target's centre. getX and getY are
        // parent-relative and include translation, so both views need the same parent. For
        // example, a target centre at 900 and a container centre at 540 give dx = 360.
        float dx = target.getX() + target.getWidth() / 2f - (parent.getX() + parent.getWidth() / 2f);
        float dy = target.getY() + target.getHeight() / 2f - (parent.getY() + parent.getHeight() / 2f);
        // With the pivot at the centre, scaling to 0 collapses the container onto the point that
        // the translation puts on the button.
        parent.setPivotX(parent.getWidth() / 2f);
        parent.setPivotY(parent.getHeight() / 2f);
        parent.animate().translationX(dx).translationY(dy).scaleX(0f).scaleY(0f).alpha(0f)
                .setDuration(DURATION).setListener(listener).start();
    }

    /**
     * Grows the player's container back from the target button to its own place.
     */
    public static void expandFromButton(View player, View parent, ImageView target, Animator.AnimatorListener listener) {
        // Returns translation, scale and alpha to their resting values, undoing everything
        // shrinkToButton changed.
        parent.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(DURATION).setListener(listener).start();
    }

    /**
     * Shows or hides the view, fading it.
     */
    public static void animateVisibility(final View view, final boolean show) {
        if (view == null) {
            return;
        }
        // Stops a fade still running so the new one starts from the values set below.
        view.animate().cancel();
        if (show) {
            // Alpha resets to 0 even on an already visible view, so showing it again fades it in
            // from transparent.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(DURATION).setListener(null).start();
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    // Alpha goes back to 1 after GONE, so a later plain setVisibility(VISIBLE)
                    // shows the view fully.
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * Fades the view in or out; it stays in the layout.
     */
    public static void animateFade(View view, boolean show) {
        if (view == null) {
            return;
        }
        // Only alpha changes, so a faded-out view still takes its layout space and still receives
        // touches.
        view.animate().alpha(show ? 1f : 0f).setDuration(DURATION).setListener(null).start();
    }

    /**
     * Slides the view down from above its place to show it, or back up to hide it.
     */
    public static void animateSlide(final View view, final boolean show) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (show) {
            view.setVisibility(View.VISIBLE);
            // The view starts one full height above its place. getHeight is 0 before layout, so a
            // view that has not been laid out appears without sliding.
            view.setTranslationY(-view.getHeight());
            view.animate().translationY(0f).setDuration(DURATION).setListener(null).start();
        } else {
            view.animate().translationY(-view.getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    // Translation is reset after GONE, so the next show or a direct setVisibility
                    // starts from the view's own place.
                    view.setTranslationY(0f);
                }
            }).start();
        }
    }

    /**
     * Slides the comment button in from the right edge, or out again.
     */
    public static void animateCommentButton(Context context, final TextView button, boolean show, ReaderEventListener listener) {
        if (button == null) {
            return;
        }
        button.animate().cancel();
        if (show) {
            button.setVisibility(View.VISIBLE);
            // The button starts one width to the right. As with animateSlide, a width of 0 before
            // layout means it appears without sliding.
            button.setTranslationX(button.getWidth());
            button.animate().translationX(0f).setDuration(DURATION).setListener(null).start();
        } else {
            button.animate().translationX(button.getWidth()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    button.setVisibility(View.GONE);
                    // Translation resets after GONE, so the button sits in place when next made
                    // visible.
                    button.setTranslationX(0f);
                }
            }).start();
        }
    }
}
