/*
 * Static wrappers around Glide requests; loadUrl and loadCover differ only in centerCrop, which
 * fills the view and trims what overflows.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cy.browser.R;

/**
 * Image loading for the lists and grids, through Glide. A missing or failing image shows the
 * placeholder.
 */
public class ImageLoader {

    public static void loadUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder).into(imageView);
    }

    /**
     * Shows the placeholder; url is not loaded (the callers pass "").
     */
    public static void loadPlaceholder(Context context, String url, ImageView imageView) {
        // Clearing first cancels any request still running for this view, so a recycled row does
        // not later receive an older image over the placeholder.
        Glide.with(context).clear(imageView);
        imageView.setImageResource(R.drawable.image_placeholder);
    }

    public static void loadCover(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder).into(imageView);
    }
}
