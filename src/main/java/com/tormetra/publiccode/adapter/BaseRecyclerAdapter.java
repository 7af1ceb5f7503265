/*
 * Holds a list of items for a RecyclerView and leaves drawing each row to the subclass's bind.
 * onBindViewHolder attaches a click handler that reports the row's item and position to one
 * listener.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; a tap on a row goes to the item-click listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int pos);
    }

    protected final Context context;
    private List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show only after a notify
     * call; null becomes an empty list so getItemCount never fails.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final T item = items.get(position);
        bind(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from bind, because rows can move
                // after binding; NO_POSITION means the row is being removed, so the tap is
                // dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(items.get(pos), pos);
                }
            }
        });
    }

    /** Shows the item in the row. */
    protected abstract void bind(RecyclerView.ViewHolder holder, T item, int position);
}
