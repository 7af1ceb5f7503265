/*
 * Builds two RecyclerViews over the fields bookmarks and history, puts them in a ViewPager, and
 * keeps the selected state of the two tab labels in step with the shown page. refresh() refills
 * both lists in place from PageDao and the novel BookmarkDao, then notifies every adapter. It runs
 * once in the constructor and again after history is cleared. The clear-history control stays
 * hidden until setPresenter gives a presenter, and after that shows only on page 1.
 */
package com.cy.browser.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.R;
import com.cy.browser.adapter.PageAdapter;
import com.cy.browser.adapter.UrlListAdapter;
import com.cy.browser.core.controller.BrowserView;
import com.cy.browser.db.DatabaseHelper;
import com.cy.browser.db.PageDao;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.NovelDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages, bookmarks (0) and history (1), read from PageDao (history rows have type 1). Tapping
 * an entry hands its URL to the callback. type only changes the host's title. The reader's novel
 * bookmarks (one per book) head the history page, where the reader opens this screen. Given the
 * presenter (in the browser), the history page has a control that clears history through it.
 */
public class BookmarkHistoryScreen extends LinearLayout {
    private final BookmarkHistoryActivity.ResultCallback callback;
    private final List<UrlEntity> bookmarks = new ArrayList<>();
    private final List<UrlEntity> history = new ArrayList<>();
    private final List<RecyclerView> lists = new ArrayList<>();
    private final ViewPager pager;
    private final TextView[] tabs;
    private BrowserView presenter;

    public BookmarkHistoryScreen(Context context, BookmarkHistoryActivity.ResultCallback callback, int position, boolean type) {
        super(context);
        setOrientation(VERTICAL);
        this.callback = callback;
        inflate(context, R.layout.view_bookmark_history, this);
        // Order matters here: index 0 is the bookmarks list and index 1 the history list. This
        // matches the tab order below and the page numbers markTab tests.
        lists.add(newList(context, bookmarks));
        lists.add(newList(context, history));
        tabs = new TextView[]{findViewById(R.id.bh_tab_bookmark), findViewById(R.id.bh_tab_history)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own page index.
            final int page = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(page);
                }
            });
        }
        pager = findViewById(R.id.bh_pager);
        // The adapter gets a copy of lists, so the pager's pages are fixed here.
        pager.setAdapter(new PageAdapter(new ArrayList<View>(lists)));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                markTab(page);
            }
        });
        // The lists are filled before the first page is chosen. presenter is still null at this
        // point, so markTab hides the clear control.
        refresh();
        setCurrentItem(position);
    }

    private RecyclerView newList(Context context, final List<UrlEntity> items) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        UrlListAdapter adapter = new UrlListAdapter(items, context);
        adapter.setOnItemClickListener(new UrlListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // items is the list object passed to this adapter. refresh() refills that same
                // object rather than replacing it, so a tapped position reads the entry now in the
                // list.
                callback.onResult(items.get(position).getUrl());
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    public void setCurrentItem(int position) {
        // Jumps to the page without animation, then marks the tab from the pager's own current
        // item, because ViewPager clamps positions outside 0..1 (5 becomes 1).
        pager.setCurrentItem(position, false);
        markTab(pager.getCurrentItem());
    }

    private void markTab(int page) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
        }
        // The control is looked up on every call. It is visible only when a presenter exists and
        // the history page (1) is shown.
        findViewById(R.id.bh_clear_history).setVisibility(presenter != null && page == 1 ? VISIBLE : GONE);
    }

    public void setPresenter(final BrowserView presenter) {
        this.presenter = presenter;
        findViewById(R.id.bh_clear_history).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears through the presenter passed in, then reloads so the cleared entries
                // leave the list at once.
                presenter.clearHistory();
                refresh();
            }
        });
        // Re-marks the current page so the control appears at once if history is already showing.
        markTab(pager.getCurrentItem());
    }

    /**
     * Reloads both lists (the database may only be ready after the storage permission).
     */
    public void refresh() {
        bookmarks.clear();
        history.clear();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // A null database leaves both lists empty, apart from the novel entries added below.
        if (db != null) {
            for (UrlEntity entity : new PageDao(db, getContext()).getBookmarks()) {
                // Rows of type 1 are history, and every other type counts as a bookmark.
                if (entity.getType() == 1) {
                    history.add(entity);
                } else {
                    bookmarks.add(entity);
                }
            }
        }
        SQLiteDatabase novelDb = NovelDatabaseHelper.getInstance(getContext()).getDatabase();
        if (novelDb != null) {
            // Inserted at index 0, so the novel bookmarks come before all browser history, in the
            // order BookmarkDao returns them.
            history.addAll(0, new BookmarkDao(novelDb, getContext()).getBookmarks());
        }
        for (RecyclerView list : lists) {
            // Both adapters are told, even when only one list changed.
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
