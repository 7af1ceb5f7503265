// Stand-in for SmartRefreshLayout's RefreshState.
package com.scwang.smartrefresh.layout.constant;

/**
 * Only three of SmartRefreshLayout's states, with no ReleaseToRefresh and no load-more states.
 */
public enum RefreshState { None, PullDownToRefresh, Refreshing }
