/*
 * Wraps one BookmarkHistoryScreen to fill the whole frame, with page 0 for bookmarks and page 1
 * for history. The frame sits over the page and blocks touches to it. Choosing an entry sends its
 * result string to PhoneBrowserUi.openUrl. The browser host doubles as the presenter that the
 * lists use.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.BrowserView;
import com.cy.browser.core.controller.PhoneBrowserUi;

/**
 * Screen over the page while the address is being edited: the bookmarks (page 0) and history
 * (page 1) lists; a tapped entry is opened through the UI, and history is cleared through the
 * presenter.
 */
public class NewSearchScreen extends FrameLayout {
    private final BookmarkHistoryScreen pages;

    public NewSearchScreen(Activity activity, BrowserHost browserHost, final PhoneBrowserUi ui, int page) {
        super(activity);
        // Being clickable makes the frame consume taps that the lists leave, so they never reach
        // the page underneath.
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        pages = new BookmarkHistoryScreen(activity, new BookmarkHistoryActivity.ResultCallback() {
            @Override
            public void onResult(String result) {
                ui.openUrl(result);
            }
        }, page, false);
        // The host must also implement BrowserView, or this cast throws a ClassCastException.
        pages.setPresenter((BrowserView) browserHost);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurrentPage(int page) {
        pages.setCurrentItem(page);
    }

    public void refresh() {
        pages.refresh();
    }

    /**
     * Resetting always returns to the bookmarks page, whatever page the screen was built with.
     */
    public void reset() {
        pages.setCurrentItem(0);
    }

    public void applyTheme(TypedValue background) {
        // Only resourceId is used, so the attribute must resolve to a drawable or colour resource;
        // a resourceId of 0 removes the background.
        setBackgroundResource(background.resourceId);
    }
}
