/*
 * Adapts a list of ConfigBean sites to a grid. Count and items come straight from the list, and
 * the item id is the position. Each cell is a sort_grid_item whose title shows the site's name in
 * a grey chosen by the night-mode flag. Subclasses reuse the list through getItem.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.ConfigBean;

import java.util.List;

/**
 * Grid of site names: each cell shows the item's getName() (the display title).
 */
public class SortGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
     */
    private List<ConfigBean> sites;

    public SortGridViewAdapter(Context context, List<ConfigBean> sites) {
        this.inflater = LayoutInflater.from(context);
        this.sites = sites;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleText;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sort_grid_item, parent, false);
        }
        // Looked up on every call rather than cached in a tag; only the cell view itself is reused
        // through convertView.
        titleText = convertView.findViewById(R.id.sort_grid_item_title);
        titleText.setTextColor(Color.parseColor(BrowserApplication.nightMode ? "#999999" : "#454545"));
        titleText.setText(sites.get(position).getName());
        return convertView;
    }
}
