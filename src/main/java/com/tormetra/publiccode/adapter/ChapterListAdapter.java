/*
 * Drives the catalogue's RecyclerView from a list it never replaces, only edits in place, plus a
 * load state that adds a trailing loading row. Every edit method except reverseOrder ends with
 * notifyDataSetChanged; after reversing, the caller must call refreshList. Rows are plain
 * TextViews built in code. The chapter being read is found by matching its link or its title
 * against the values given to setCurrentUrl and setCurrentTitle.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.BrowserApplication;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;

import java.util.Collections;
import java.util.List;

/**
 * The catalogue: one row per chapter, the chapter being read marked, and a "loading" row at the
 * end while the next catalogue page loads. It changes the list it was given in place, so the
 * caller's list and the rows stay the same.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnChapterClickListener {
        void onChapterClick(int position);
    }

    /** Load states of the catalogue's end: loading the next page, or done. */
    private static final int STATE_LOADING = 1;
    /**
     * Only STATE_LOADING changes the row count; any other value given to setLoadState hides the
     * loading row.
     */
    private static final int STATE_DONE = 3;

    private final Context context;
    private final List<ChapterEntity> chapters;
    private OnChapterClickListener listener;
    private int loadState = STATE_DONE;
    /**
     * Never null: setCatalogueUrl turns null into an empty string, so callers can test it without
     * a null check.
     */
    private String catalogueUrl = "";
    private String currentUrl;
    private String currentTitle;

    public ChapterListAdapter(Context context, List<ChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public List<ChapterEntity> getChapters() {
        return chapters;
    }

    /**
     * Clears before appending so the list object stays the same one the caller passed in.
     */
    public void setChapters(List<ChapterEntity> list) {
        chapters.clear();
        appendChapters(list);
    }

    public void appendChapters(List<ChapterEntity> list) {
        if (list != null) {
            chapters.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void prependChapters(List<ChapterEntity> list) {
        if (list != null) {
            // Inserting at index 0 keeps the new page's own order and puts it ahead of the rows
            // already shown.
            chapters.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        chapters.clear();
        notifyDataSetChanged();
    }

    public void reverseOrder() {
        // Reverses in place without notifying, so the rows keep the old order until refreshList or
        // another edit redraws them.
        Collections.reverse(chapters);
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    public String getCatalogueUrl() {
        return catalogueUrl;
    }

    public void setCatalogueUrl(String catalogueUrl) {
        this.catalogueUrl = catalogueUrl == null ? "" : catalogueUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    @Override
    public int getItemCount() {
        // Example: 50 chapters while loading gives 51 rows, the last being the loading row; when
        // done, 50.
        return chapters.size() + (loadState == STATE_LOADING ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 14 dp to pixels; at a density of 3 that is 42 px on every side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // Any position past the chapters is the loading row; its click handler is cleared because
        // a recycled view may still carry a chapter's handler.
        if (position >= chapters.size()) {
            view.setText("正在加载…");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF999999);
            view.setOnClickListener(null);
            return;
        }
        ChapterEntity chapter = chapters.get(position);
        // The row counts as current when the link matches, or when the title matches and
        // currentTitle is not empty, so a page found only by its title is still marked.
        boolean current = (currentUrl != null && currentUrl.equals(chapter.getLink()))
                || (!TextUtils.isEmpty(currentTitle) && currentTitle.equals(chapter.getTitle()));
        view.setText(chapter.getTitle());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(current ? 0xFF2D7FF9 : BrowserApplication.nightMode ? 0xFF9A9A9A : 0xFF333333);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Rechecked at tap time: the list may have shrunk since binding, and the loading
                // row must never report a chapter position.
                if (listener != null && pos != RecyclerView.NO_POSITION && pos < chapters.size()) {
                    listener.onChapterClick(pos);
                }
            }
        });
    }
}
