/*
 * Null-tolerant view helpers for changing and checking visibility and setting images, with Glide
 * used where the drawable may be animated.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * View calls that tolerate a view that is not there (null).
 */
public class ViewHelper {

    public static void setViewVisibility(View view, int visibility) {
        // Only a different value is applied, and a null view is ignored.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setImageResource(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    /** Loads the drawable with Glide, so an animated one (loading GIF) plays. */
    public static void loadImageResource(ImageView view, Context context, int resId) {
        if (view != null) {
            // Glide ties the load to the given context's lifecycle and refuses a context that is
            // an already destroyed activity.
            Glide.with(context).load(resId).into(view);
        }
    }
}
