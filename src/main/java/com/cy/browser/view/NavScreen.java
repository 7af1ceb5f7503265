/*
 * Inflates the switcher layout into itself and rebuilds one row per tab from the TabManager each
 * time the tab set changes. The TabManager holds the tab list and the current index, and this
 * screen changes them directly. PhoneBrowserUi is then told to update the tab count or to switch
 * away from the switcher. Night mode is read once, when a row or the panel is built.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.TabManager;

/**
 * Tab switcher: lists the open tabs (the current one marked). A tapped tab becomes current and
 * the switcher slides out onto it; x closes a tab (the last one is replaced by a new blank tab);
 * "new tab" opens a blank tab; back or a tap outside returns to the current tab.
 */
public class NavScreen extends FrameLayout implements View.OnClickListener {
    private final Activity activity;
    private final PhoneBrowserUi ui;
    private final TabManager tabManager;
    private final LinearLayout tabList;

    public NavScreen(Activity activity, BrowserHost browserHost, PhoneBrowserUi ui) {
        super(activity);
        this.activity = activity;
        this.ui = ui;
        this.tabManager = browserHost.getTabManager();
        // Inflating with this as the root attaches the layout to this frame, which is why
        // findViewById works on the next lines.
        inflate(activity, R.layout.view_nav_screen, this);
        tabList = findViewById(R.id.nav_tab_list);
        findViewById(R.id.nav_panel).setBackgroundColor(BrowserApplication.nightMode ? 0xFF1B1F24 : 0xFFF4F3F3);
        findViewById(R.id.nav_new_tab).setOnClickListener(this);
        findViewById(R.id.nav_back).setOnClickListener(this);
        // The root itself is clickable, so a tap that no child consumes falls into the final else
        // branch of onClick and returns to the current tab.
        setOnClickListener(this);
        showTabs();
    }

    private void showTabs() {
        // The list is rebuilt from scratch each time, so the rows always match the manager's order
        // after a close or an add.
        tabList.removeAllViews();
        int current = tabManager.getCurrentIndex();
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            final Tab tab = tabManager.getTabAt(i);
            View row = inflate(activity, R.layout.item_nav_tab, null);
            TextView title = row.findViewById(R.id.nav_item_title);
            title.setText(tabTitle(tab));
            title.setTextColor(BrowserApplication.nightMode ? 0xFF999999 : 0xFF333333);
            // The selected state marks the row of the current tab.
            row.setSelected(i == current);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time from the captured Tab, because closing
                    // other tabs shifts positions after this row was built.
                    openTab(tabManager.indexOfTab(tab));
                }
            });
            row.findViewById(R.id.nav_item_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTab(tab);
                }
            });
            tabList.addView(row);
        }
        ((TextView) findViewById(R.id.nav_title)).setText(activity.getString(R.string.nav_title, tabManager.getTabCount()));
    }

    private String tabTitle(Tab tab) {
        if (tab.isHomePage()) {
            return activity.getString(R.string.nav_home_page);
        }
        // An empty title falls back to the URL.
        return TextUtils.isEmpty(tab.getTitle()) ? tab.getUrl() : tab.getTitle();
    }

    private void openTab(int index) {
        tabManager.selectTab(index);
        ui.switchTab(index, false, true);
    }

    private void closeTab(Tab tab) {
        // Both the current flag and the index are read before removal, because after removeTab the
        // tab no longer has a position.
        boolean wasCurrent = tab == tabManager.getCurrentTab();
        int index = tabManager.indexOfTab(tab);
        tabManager.removeTab(tab);
        // The list never stays empty: closing the last tab creates a blank one in its place.
        if (tabManager.getTabCount() == 0) {
            tabManager.createTab(null, true);
        }
        if (wasCurrent) {
            // The neighbour at the same position becomes current, clamped to the end. Closing
            // index 2 of 3 leaves 2 tabs, so min(2, 1) selects index 1; closing index 0 selects
            // the tab that moved into index 0.
            tabManager.selectTab(Math.min(index, tabManager.getTabCount() - 1));
        }
        // The tab count on the UI is refreshed before the list here is rebuilt.
        ui.updateTabCount();
        showTabs();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_new_tab) {
            // At the limit no tab is created; a toast is shown and the switcher stays open.
            if (!tabManager.canAddTab()) {
                ui.showTabLimitToast();
                return;
            }
            Tab tab = tabManager.createTab(null, true);
            ui.updateTabCount();
            openTab(tabManager.indexOfTab(tab));
        } else {
            // Passes -1 instead of an index for back, an outside tap or any other click that
            // reaches this handler.
            ui.switchTab(-1, false, true);
        }
    }
}
