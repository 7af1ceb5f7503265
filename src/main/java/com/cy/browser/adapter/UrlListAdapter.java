/*
 * Shows each UrlEntity's title as one row in a RecyclerView. A tap on the title is passed to the
 * registered OnItemClickListener along with the row's position, so the listener must be set before
 * the first tap.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

// 地址列表适配器
public class UrlListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public UrlListAdapter(List<UrlEntity> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    private OnItemClickListener itemClickListener;

    /**
     * Field initializers run before the constructor body, so this empty list is always replaced by
     * the list passed to the constructor.
     */
    private List<UrlEntity> urls = new ArrayList<>();

    private Context context;

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final UrlViewHolder viewHolder = (UrlViewHolder) holder;
        viewHolder.titleView.setText(urls.get(position).getTitle());

        // Only the title view takes clicks. The listener gets that view and the position captured
        // at bind time.
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(viewHolder.titleView, position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_url, null, false);
        return new UrlViewHolder(view);
    }

    /**
     * Caches the title view so each bind only sets text and a click listener.
     */
    class UrlViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public UrlViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.layout_item_url_title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
