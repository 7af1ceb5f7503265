/*
 * Fills a grid with one card per ConfigBean, showing only the bean's name as the card title. Views
 * are recycled through a holder kept in each view's tag. Every bind restyles the card from the
 * app-wide BrowserApplication.nightMode flag, so cells pick up a mode change the next time they
 * are bound.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.ConfigBean;

import java.util.List;

public class FixedGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ConfigBean> modelList;

	public FixedGridViewAdapter(Context context,
			List<ConfigBean> modelList) {
		this.mInflater = LayoutInflater.from(context);
		this.modelList = modelList;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ConfigBean, so callers that need the bean must
		// index the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FixedGridHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fixed_grid_item, null);
			holder = new FixedGridHolder();
			holder.cardLayout = convertView.findViewById(R.id.cardLayout);
			holder.iconLayout = convertView.findViewById(R.id.iconLayout);
			holder.titleText = convertView.findViewById(R.id.fixed_grid_item_title);
			holder.indexText = convertView.findViewById(R.id.fixed_grid_item_text);
			convertView.setTag(holder);
		} else {
			holder = (FixedGridHolder) convertView.getTag();
		}
		
		// Background and colours are set on every bind because a recycled view keeps the style of
		// its previous item; without this reset a cell reused from a red position would stay red.
		holder.cardLayout.setBackgroundResource(R.drawable.card_selector);
		if (BrowserApplication.nightMode) {
			holder.titleText.setTextColor(Color.parseColor("#999999"));
			holder.iconLayout.setBackgroundResource(R.drawable.tag_back_night);
		} else {
			holder.titleText.setTextColor(Color.parseColor("#454545"));
			holder.iconLayout.setBackgroundResource(R.drawable.tag_back_day);
		}
		holder.titleText.setText(modelList.get(position).getName());
		// 第4、第11项标红
		if (position == 3 || position == 10) {
			holder.titleText.setTextColor(Color.RED);
		}
		
		return convertView;
	}

	class FixedGridHolder {
		private RelativeLayout cardLayout;
		private RelativeLayout iconLayout;
		private TextView indexText;
		private TextView titleText;  

	}
}
