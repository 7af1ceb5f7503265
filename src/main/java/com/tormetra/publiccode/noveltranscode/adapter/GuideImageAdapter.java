/*
 * Serves a ViewPager one ImageView per drawable resource id, building pages on demand and removing
 * them when the pager lets them go.
 */
package com.tormetra.publiccode.noveltranscode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader guide's pages: one image each.
 */
public class GuideImageAdapter extends PagerAdapter {
    private final Context context;
    /**
     * A copy of the caller's list, so later changes to that list do not reach the pager until
     * setData.
     */
    private final List<Integer> images = new ArrayList<>();

    public GuideImageAdapter(List<Integer> images, Context context) {
        this.context = context;
        this.images.addAll(images);
    }

    public void setData(List<Integer> list) {
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(images.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
        // is what lets setData show new images in place.
        return POSITION_NONE;
    }
}
