/*
 * Shows a caller-owned list of ContentEntity labels as cells with a title and an icon. The adapter
 * keeps the caller's list object itself, so exchange and delete edit it in place and the caller
 * sees the new order at once. Neither method calls notifyDataSetChanged, so the grid redraws only
 * when the caller asks.
 */
package com.cy.browser.view.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.R;
import com.cy.browser.db.PageDao;
import com.cy.browser.entity.ContentEntity;
import com.cy.browser.utils.ImageLoader;

import java.util.ArrayList;

/**
 * The labels of the label editor's ScrollLayout. Moves and deletions change the given list only;
 * LableActivity writes it through its PageDao when the user saves.
 */
public class PageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ContentEntity> items;

    public PageAdapter(Context context, ArrayList<ContentEntity> items, PageDao pageDao) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move or are deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells come back as they were; title and icon are both set on every call so
        // nothing from an earlier row stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lable, parent, false);
        }
        ContentEntity item = items.get(position);
        ((TextView) convertView.findViewById(R.id.lable_item_title)).setText(item.getTitle());
        ImageView icon = convertView.findViewById(R.id.lable_item_icon);
        // A bundled drawable "r" + image name comes first, as on the start page.
        String path = item.getImage();
        // getIdentifier gives 0 when no such drawable exists: image "home" looks up drawable
        // "rhome". A null image skips the lookup and goes straight to the loader.
        int res = path == null ? 0 : context.getResources().getIdentifier("r" + path, "drawable", context.getPackageName());
        if (res != 0) {
            icon.setImageResource(res);
        } else {
            ImageLoader.loadUrl(context, path, icon);
        }
        return convertView;
    }

    /**
     * Moves the item at from to position to, shifting those between.
     */
    public void exchange(int from, int to) {
        // Remove then insert, so to is an index in the shortened list: moving 0 to 2 in [A,B,C,D]
        // gives [B,C,A,D].
        items.add(to, items.remove(from));
    }

    public void delete(int position) {
        // Positions out of range throw, as ArrayList does.
        items.remove(position);
    }
}
