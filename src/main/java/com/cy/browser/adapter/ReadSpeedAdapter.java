/*
 * Builds each speed option as a padded, centred TextView in code, with no layout file. bind
 * colours it by the bean's pick flag: white text on the blue background for the picked speed, dark
 * grey text on the grey oval for the rest. The items come from the base adapter.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.entity.ReadSpeedBean;
import com.tormetra.publiccode.adapter.BaseRecyclerAdapter;

/**
 * The read-aloud speed choices in a row; the picked one is marked.
 */
public class ReadSpeedAdapter extends BaseRecyclerAdapter<ReadSpeedBean> {

    public ReadSpeedAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 8 dp converted to pixels. At a density of 2.0 this is 16 px, giving 32 px left and right
        // and 16 px top and bottom.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        view.setGravity(Gravity.CENTER);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and no extra
        // fields are needed.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, ReadSpeedBean item, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(item.getLabel());
        // Colour and background are both set on every bind because a recycled view keeps the look
        // of its last item.
        view.setTextColor(item.isPick() ? Color.WHITE : 0xFF333333);
        view.setBackgroundResource(item.isPick() ? R.drawable.round_blue_bg : R.drawable.novel_oval_gray_background);
    }
}
