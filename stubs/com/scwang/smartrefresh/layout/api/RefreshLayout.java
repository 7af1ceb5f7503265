// Stand-in for SmartRefreshLayout's RefreshLayout: the layout a refresh listener is told about.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares nothing here, unlike SmartRefreshLayout's, which declares finishRefresh and more.
 */
public interface RefreshLayout {
}
