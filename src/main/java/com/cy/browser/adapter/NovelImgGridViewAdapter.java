/*
 * Fills a grid with HotlineItem entries, each shown as a cover image with a title beneath. Cell
 * views are recycled through a holder kept in the view tag. Cover alpha is set on every bind from
 * BrowserApplication.nightMode, so a recycled cell takes on the current mode.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.HotlineItem;
import com.cy.browser.utils.ImageLoader;

import java.util.List;

public class NovelImgGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HotlineItem> modelList;
	private Context context;

	public NovelImgGridViewAdapter(Context context, List<HotlineItem> list) {
		this.mInflater = LayoutInflater.from(context);
		this.modelList = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HotlineItem; callers must index the list they supplied.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NovelImgHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.white_novel_sub_item_layout, null);
			holder = new NovelImgHolder();
			holder.titleText = convertView.findViewById(R.id.white_novel_sub_item_title);
			holder.coverImage = convertView.findViewById(R.id.white_novel_sub_item_img);
			convertView.setTag(holder);
		} else {
			holder = (NovelImgHolder) convertView.getTag();
		}

		// Both branches set alpha so a cell dimmed in night mode is restored to full opacity when
		// reused in day mode.
		if (BrowserApplication.nightMode) {
			holder.coverImage.setAlpha(0.6f);
		} else {
			holder.coverImage.setAlpha(1.0f);
		}

		// Loaded on every bind so a recycled ImageView switches to this item's cover.
		ImageLoader.loadCover(context, modelList.get(position).getImageUrl(), holder.coverImage);
		holder.titleText.setText(modelList.get(position).getTitle());
		return convertView;
	}

	private class NovelImgHolder {
		private ImageView coverImage;
		private TextView titleText;
	}
}
