/*
 * Adapts a list of HotlineItem entries to a grid of tel_grid_item cells. Each cell shows the
 * entry's title, in a grey picked by the night-mode flag, with its number below. Count and items
 * come straight from the list, and the item id is the position.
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
import com.cy.browser.utils.HotlineItem;

import java.util.ArrayList;

/**
 * Grid of service hotlines: name above number.
 */
public class TelGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and never copied or changed here, so the caller owns updates and must
     * notify the adapter itself.
     */
    private ArrayList<HotlineItem> hotlines;

    public TelGridViewAdapter(Context context, ArrayList<HotlineItem> hotlines) {
        this.inflater = LayoutInflater.from(context);
        this.hotlines = hotlines;
    }

    @Override
    public int getCount() {
        return hotlines.size();
    }

    @Override
    public Object getItem(int position) {
        return hotlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tel_grid_item, parent, false);
        }
        TextView titleText = convertView.findViewById(R.id.tel_grid_item_title);
        TextView numberText = convertView.findViewById(R.id.tel_grid_item_number);
        titleText.setTextColor(Color.parseColor(BrowserApplication.nightMode ? "#999999" : "#454545"));
        titleText.setText(hotlines.get(position).getTitle());
        // Only the title's colour follows night mode; the number keeps the colour set in the
        // layout.
        numberText.setText(hotlines.get(position).getNumber());
        return convertView;
    }
}
