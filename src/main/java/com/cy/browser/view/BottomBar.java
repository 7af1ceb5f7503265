/*
 * Inflates the bar, wires its five buttons to one onClick, and adds itself at the bottom of
 * bottom_container at the bottom_bar_height height. onClick reads the controller's current tab on
 * every click, so each button acts on whichever tab is current, and the tab buttons do nothing
 * when there is none. refresh() reads the host's tab count again, and refreshTheme() reads
 * BrowserApplication.nightMode again. setPhoneUI must be called before the tabs button does
 * anything. noTraceTip is static and holds the tip of the most recently built bar.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserHost;
import com.cy.browser.core.controller.BrowserMainController;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;

/**
 * Bottom tool bar: back, forward, menu, tabs (with the count) and home. It puts itself into the
 * screen's bottom_container; the controller slides it with a negative bottom margin. Badges: a
 * dot on the menu for new downloads or messages, a dot on home while offline, and the
 * no-trace tip.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * No-trace (incognito) tip, shown while "noCacheOpen" is on; the menus switch it.
     */
    public static View noTraceTip;
    public boolean videoPlaying;
    public boolean orientationEnabled;
    private final BrowserHost browserHost;
    private final BrowserMainController controller;
    private PhoneBrowserUi phoneUi;
    private final View backButton;
    private final View forwardButton;
    private final TextView tabsButton;
    private final View downloadBadge;
    private final View offlineDot;

    public BottomBar(Activity activity, BrowserHost browserHost, BrowserMainController controller, FrameLayout content) {
        super(activity);
        this.browserHost = browserHost;
        this.controller = controller;
        inflate(activity, R.layout.view_bottom_bar, this);
        backButton = findViewById(R.id.bottom_back);
        forwardButton = findViewById(R.id.bottom_forward);
        tabsButton = findViewById(R.id.bottom_tabs);
        downloadBadge = findViewById(R.id.bottom_menu_badge);
        offlineDot = findViewById(R.id.bottom_offline_dot);
        // Because the field is static, each new bar replaces the tip that the menus switch.
        noTraceTip = findViewById(R.id.bottom_no_trace_tip);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        tabsButton.setOnClickListener(this);
        findViewById(R.id.bottom_menu).setOnClickListener(this);
        findViewById(R.id.bottom_home).setOnClickListener(this);
        // The bar has a fixed height from the dimension and full width, and Gravity.BOTTOM pins it
        // to the container's bottom edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bottom_bar_height), Gravity.BOTTOM);
        ((ViewGroup) activity.findViewById(R.id.bottom_container)).addView(this, params);
        // Both calls run last, after every view field is set. refresh() needs the host's tab
        // manager to exist already.
        refreshTheme();
        refresh();
    }

    public void setPhoneUI(PhoneBrowserUi phoneUi) {
        this.phoneUi = phoneUi;
    }

    @Override
    public void onClick(View v) {
        Tab tab = controller.getCurrentTab();
        int id = v.getId();
        if (id == R.id.bottom_back) {
            if (tab != null) {
                // Back makes no canGoBack check here; going back is left to the tab.
                tab.goBack();
            }
        } else if (id == R.id.bottom_forward) {
            // Forward needs a web view with forward history, and otherwise the press does nothing.
            if (tab != null && tab.getWebView() != null && tab.getWebView().canGoForward()) {
                tab.getWebView().goForward();
            }
        } else if (id == R.id.bottom_menu) {
            controller.getPopupMenu().show();
        } else if (id == R.id.bottom_tabs) {
            // phoneUi is null until setPhoneUI is called, and until then the press is ignored.
            if (phoneUi != null) {
                phoneUi.showNavScreen();
            }
        } else if (id == R.id.bottom_home) {
            if (tab != null) {
                tab.showHomePage();
            }
        }
    }

    /**
     * Tab count and no-trace tip, read again (e.g. when the activity resumes).
     */
    public void refresh() {
        setTabCount(browserHost.getTabManager().getTabCount());
        // The value is read from the default shared preferences each time, so a switch made in a
        // menu shows after the next refresh().
        boolean noTrace = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("noCacheOpen", false);
        noTraceTip.setVisibility(noTrace ? VISIBLE : GONE);
    }

    public void refreshTheme() {
        setBackgroundColor(BrowserApplication.nightMode ? 0xFF1B1F24 : 0xFFF8F8F8);
        tabsButton.setTextColor(BrowserApplication.nightMode ? 0xFF999999 : 0xFF333333);
    }

    public void setDownloadBadge(boolean show) {
        downloadBadge.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNetworkState(boolean available) {
        offlineDot.setVisibility(available ? GONE : VISIBLE);
    }

    public void setTabCount(int count) {
        tabsButton.setText(String.valueOf(count));
    }

    /**
     * Back is usable off the start page, forward while the page has a forward history.
     */
    public void updateTabState(Tab tab, boolean pinned) {
        boolean canBack = tab != null && !tab.isHomePage();
        boolean canForward = tab != null && tab.getWebView() != null && tab.getWebView().canGoForward();
        // Unavailable buttons are only dimmed to 0.4 alpha. They stay clickable, and onClick makes
        // its own checks.
        backButton.setAlpha(canBack ? 1f : 0.4f);
        forwardButton.setAlpha(canForward ? 1f : 0.4f);
    }

    /**
     * Left x of the tabs button in the window: where a tab opened in the background lands.
     */
    public int getTabsButtonLeft() {
        int[] location = new int[2];
        // These are window coordinates, so the value is relative to the window, not to the screen
        // or to the bar.
        tabsButton.getLocationInWindow(location);
        return location[0];
    }

    public void onFlyAnimationEnd() {
        // Pops the count to 130% at once, then shrinks it back to 100% over 200 ms.
        tabsButton.setScaleX(1.3f);
        tabsButton.setScaleY(1.3f);
        tabsButton.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
