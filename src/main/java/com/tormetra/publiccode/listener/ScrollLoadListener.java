/*
 * Extends RecyclerView's scroll listener: when scrolling settles, it checks whether the adapter's
 * last row is visible and, if so, calls onLoadMore.
 */
package com.tormetra.publiccode.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more when a list stops scrolling with its last row in view.
 */
public abstract class ScrollLoadListener extends RecyclerView.OnScrollListener {

    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only linear layouts are checked, and an empty list never loads. With 20 rows, a last
        // visible position of 19 triggers a call each time scrolling stops there, so callers must
        // ignore repeats while loading.
        if (manager instanceof LinearLayoutManager && manager.getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
