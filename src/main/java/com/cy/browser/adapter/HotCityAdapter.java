/*
 * Binds an array of city names to text cells, one cell per array entry, and recycles each cell's
 * TextView through a holder stored in the view tag. The background selector is chosen on every
 * bind from BrowserApplication.nightMode, so a recycled cell takes on the current mode's style.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;

public class HotCityAdapter extends BaseAdapter {
	private String[] mArray;
	private Context mContext;
	private LayoutInflater inflater;

	public HotCityAdapter(Context context, String[] array) {
		mContext = context;
		mArray = array;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the city string itself, while getItemId returns only the position.
		return mArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotCityHolder holder = null;
		if (convertView == null) {
			holder = new HotCityHolder();
            convertView = inflater.inflate(R.layout.hot_city_item, null);
			holder.cityText = convertView.findViewById(R.id.hot_city_text);
            convertView.setTag(holder);
		} else {
			holder = (HotCityHolder) convertView.getTag();
		}
		
        holder.cityText.setText(mArray[position]);

        // Set after the text on every bind because a recycled TextView keeps its last selector.
        if (BrowserApplication.nightMode) {
            holder.cityText.setBackgroundResource(R.drawable.city_night_selector);
        } else {
            holder.cityText.setBackgroundResource(R.drawable.city_day_selector);
        }
		return convertView;
	}
	
	private class HotCityHolder {
		private TextView cityText;
	}
}
