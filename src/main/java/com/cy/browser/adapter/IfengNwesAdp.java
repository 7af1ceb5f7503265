/*
 * Binds NewsItem entries to rows that show a title, time, source and cover image, reusing row
 * views through a holder in the view tag. Colours, image alpha and divider visibility are all
 * reassigned on every bind, so a recycled row never keeps another item's style. Night mode is read
 * from BrowserApplication each time a row is bound.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.ImageLoader;
import com.cy.browser.utils.NewsItem;

import java.util.List;

import com.cy.browser.R;

public class IfengNwesAdp extends BaseAdapter {
    private List<NewsItem> list;
    private Context context;
    LayoutInflater layoutInflater;


    public IfengNwesAdp(List<NewsItem> list, Context context) {
        this.list = list;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, which returns the position, this returns the NewsItem itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class IfengNewsHolder {
        private TextView titleText;
        private TextView timeText;
        private ImageView image;
        private TextView divider;
        private TextView sourceText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IfengNewsHolder holder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_news, null);
            holder = new IfengNewsHolder();
            holder.titleText = convertView.findViewById(R.id.single_title);
            holder.timeText = convertView.findViewById(R.id.single_time);
            holder.sourceText = convertView.findViewById(R.id.single_source);
            holder.image = convertView.findViewById(R.id.single_img);
            holder.divider = convertView.findViewById(R.id.divideLine_s);
            convertView.setTag(holder);
        } else {
            holder = (IfengNewsHolder) convertView.getTag();
        }

        holder.titleText.setText(list.get(position).getTitle());

        // Night mode dims the cover to 60% opacity and switches the divider and title to darker
        // colours. The else branch restores full opacity, which a recycled row would otherwise
        // keep dimmed.
        if (BrowserApplication.nightMode) {
            holder.image.setAlpha(0.6f);
            holder.divider.setBackgroundColor(Color.parseColor("#23262B"));
            holder.titleText.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.image.setAlpha(1.0f);
            holder.divider.setBackgroundColor(Color.parseColor("#e9e9e9"));
            holder.titleText.setTextColor(Color.parseColor("#454545"));
        }

        // Only the row at position 2 hides its divider, whatever the list size. The else branch
        // makes sure a recycled view that came from position 2 shows it again.
        if (position == 2) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.timeText.setText(list.get(position).getTime());
        holder.sourceText.setText(list.get(position).getSource());
        // The cover is requested on every bind so a recycled ImageView is repointed at this row's
        // image.
        ImageLoader.loadCover(context, list.get(position).getImageUrl(), holder.image);
        return convertView;
    }
}
