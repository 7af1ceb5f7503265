/*
 * Uses reflection to put this Scroller into a ViewPager's private scroller field; this Scroller
 * stretches every scroll to 800 ms.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Gives a ViewPager a slower page change with the given interpolator, by a scroller of its own.
 */
public class ViewPagerTransformer extends Scroller {
    private static final int DURATION = 800;

    public ViewPagerTransformer(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void attachTo(ViewPager pager) {
        try {
            // If the field is missing or cannot be set, the stack trace is printed and the pager
            // keeps its own scroller and speed.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored, so swipes and programmatic page changes all take 800
        // ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
