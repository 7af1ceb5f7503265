/*
 * Reuses the parent's list, count and items, but draws each cell from item_layout: the site's
 * name, in a grey chosen by the night-mode flag, with an image loaded from getImage(). An empty
 * image address gets the loader's placeholder instead of a network load.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.ConfigBean;
import com.cy.browser.utils.ImageLoader;

import java.util.List;

/**
 * The service grid: like the site grid, with each site's image (getImage()) above its name.
 */
public class SerGridViewAdapter extends SortGridViewAdapter {
    /**
     * Kept here because the parent stores only its inflater, not the context.
     */
    private Context context;

    public SerGridViewAdapter(Context context, List<ConfigBean> sites) {
        super(context, sites);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false);
        }
        ConfigBean site = (ConfigBean) getItem(position);
        TextView titleText = convertView.findViewById(R.id.top_site_title);
        // Night mode is read from the shared flag on every bind, so a mode change appears once the
        // grid redraws.
        titleText.setTextColor(Color.parseColor(BrowserApplication.nightMode ? "#999999" : "#454545"));
        titleText.setText(site.getName());
        ImageView icon = convertView.findViewById(R.id.top_site_thumbnail);
        if (TextUtils.isEmpty(site.getImage())) {
            // The image is set in both branches, so a recycled cell never keeps the previous
            // site's picture.
            ImageLoader.loadPlaceholder(context, "", icon);
        } else {
            ImageLoader.loadUrl(context, site.getImage(), icon);
        }
        return convertView;
    }
}
