/*
 * Keeps an ordered list of tabs, capped at the presenter's tab limit, and tracks the current one
 * by its index. The create methods append a tab and return null once the cap is reached.
 * Activation goes through switchTo, which deactivates the old tab and then activates the new one.
 * Each tab is handed the HomeFragment registered under the tag "home" plus its hashCode. removeTab
 * keeps currentIndex pointing at the same tab after the list shifts.
 */
package com.cy.browser.core.controller;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cy.browser.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 容器，集中维护所有的 Tab 实例，并将当前激活的 Tab 通知给依赖方。
 */
public class TabManager {

	private final BrowserPresenter host;
	private ArrayList<Tab> tabs;
	/**
	 * Index into tabs of the current tab, or -1 when no tab is current. getTabAt turns -1 into
	 * null.
	 */
	private int currentIndex = -1;
	private int maxTabs;
	private FragmentManager fragmentManager;

	public TabManager(BrowserPresenter host) {
		this.host = host;
		this.maxTabs = host.getTabLimit();
		tabs = new ArrayList<>(maxTabs);

		// The host's activity must be a FragmentActivity, or this cast throws during construction.
		FragmentActivity activity = (FragmentActivity) host.getActivity();
		fragmentManager = activity.getSupportFragmentManager();
	}

	private boolean switchTo(Tab tab, boolean force) {
		Tab currentTab = getTabAt(currentIndex);
		// Re-activating the current tab returns true with no deactivate and activate cycle unless
		// force is true.
		if (currentTab == tab && !force) {
			// Nothing to do if this tab is already current
			return true;
		}
		if (currentTab != null) {
			currentTab.onDeactivate((HomeFragment) fragmentManager.findFragmentByTag("home" + currentTab.hashCode()));
			currentIndex = -1;
		}
		// A null target still deactivates the old tab, so the call ends with no tab current and
		// returns false.
		if (tab == null) {
			return false;
		}
		currentIndex = tabs.indexOf(tab);
		tab.onActivate((HomeFragment) fragmentManager.findFragmentByTag("home" + tab.hashCode()));
		return true;
	}

	public int getTabCount() {
		return tabs.size();
	}

	public boolean selectTab(int index) {
		Tab tab = getTabAt(index);
		if (tab == null) {
			return false;
		} else {
			activateTab(tab);
			return true;
		}
	}

	// This operation is linear in the size of the backing list.
	public int indexOfTab(Tab tab) {
		if (tab == null) {
			return -1;
		}
		return tabs.indexOf(tab);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Tab getCurrentTab() {
		return getTabAt(currentIndex);
	}

	public Tab createTab(String url, boolean foreground) {
		if (!canAddTab()) {
			return null;
		}

		Tab tab = new Tab(host, url, foreground);
		tabs.add(tab);
		return tab;
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<Tab> getTabs() {
		return tabs;
	}

	public boolean activateTab(Tab tab) {
		return switchTo(tab, false);
	}

	Tab createBlankTab() {
		if (!canAddTab()) {
			return null;
		}

		Tab tab = new Tab(host, null, true);
		tabs.add(tab);
		return tab;
	}

	public boolean canAddTab() {
		// With a limit of 5, a fifth tab is allowed at size 4, and at size 5 every create method
		// returns null.
		return maxTabs > tabs.size();
	}

	public Tab getTabAt(int position) {
		if (position >= 0 && position < tabs.size()) {
			return tabs.get(position);
		}
		return null;
	}

	Tab createTabWithUrl(String url) {
		if (!canAddTab()) {
			return null;
		}

		Tab tab = new Tab(host, url, true);
		tabs.add(tab);
		return tab;
	}

	Tab createDefaultTab(boolean foreground) {
		// The foreground flag is not passed on, so this always makes the same blank tab as
		// createBlankTab.
		return createBlankTab();
	}

	public boolean removeTab(Tab tab) {
		if (tab == null) {
			return false;
		}

		// Read before the removal, because getCurrentTab depends on currentIndex, which the
		// removal can make stale.
		Tab currentTab = getCurrentTab();

		tabs.remove(tab);

		if (currentTab == tab) {
			tab.onDeactivate((HomeFragment) fragmentManager.findFragmentByTag("home" + tab.hashCode()));
			currentIndex = -1;
		} else {
			// The current tab's index may have shifted after the removal.
			currentIndex = indexOfTab(currentTab);
		}

		// onRemove runs after the list update and any deactivation, using the same "home" plus
		// hashCode tag lookup.
		tab.onRemove(fragmentManager.findFragmentByTag("home" + tab.hashCode()));

		return true;
	}
}
