/*
 * search() reloads every PageDao row, keeps the type 1 (history) rows whose title or URL contains
 * the typed text regardless of case, and notifies the adapter. The first search adds the view to
 * top_layout, filling it, and later searches reuse it while it still has a parent. Tapping a row
 * asks the UI to close the view, then to open that row's URL. The UI is also asked to close it
 * when an ancestor stops being visible.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.adapter.UrlListAdapter;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions while typing in the address bar: the history entries whose title or URL holds the
 * typed text. It puts itself on top of the top area; a tapped entry closes it and is opened.
 */
public class HistoryView extends RecyclerView {
    private final Activity activity;
    private final PhoneBrowserUi ui;
    private final List<UrlEntity> matches = new ArrayList<>();

    public HistoryView(Activity activity, final PhoneBrowserUi ui) {
        super(activity);
        this.activity = activity;
        this.ui = ui;
        setBackgroundColor(Color.WHITE);
        setLayoutManager(new LinearLayoutManager(activity));
        UrlListAdapter adapter = new UrlListAdapter(matches, activity);
        adapter.setOnItemClickListener(new UrlListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String url = matches.get(position).getUrl();
                ui.closeHistoryView();
                ui.openUrl(url);
            }
        });
        setAdapter(adapter);
    }

    public void search(String text) {
        matches.clear();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // Without a database the matches list is simply emptied.
        if (db != null) {
            // The key is lowercased once, and contains() lowercases each field, so "Wiki" matches
            // "en.wikipedia.org". Empty text matches every history row with a non-null title or
            // URL.
            String key = text.toLowerCase();
            for (UrlEntity entity : new PageDao(db, activity).getBookmarks()) {
                if (entity.getType() == 1 && (contains(entity.getTitle(), key) || contains(entity.getUrl(), key))) {
                    matches.add(entity);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
        // The view is added only when it has no parent, so repeated searches do not add it twice.
        if (getParent() == null) {
            ViewGroup topArea = activity.findViewById(R.id.top_layout);
            topArea.addView(this, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * When the top area closes (the input is done), the suggestions go away with it.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only an ancestor's change counts, and this view's own changes are ignored. Both
        // INVISIBLE and GONE trigger the close.
        if (changedView != this && visibility != VISIBLE) {
            // Posted so the close runs after the current visibility dispatch has finished, not
            // inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    ui.closeHistoryView();
                }
            });
        }
    }

    private static boolean contains(String value, String key) {
        // A null title or URL never matches.
        return value != null && value.toLowerCase().contains(key);
    }
}
