// Stand-in for SmartRefreshLayout's RefreshLayout (obfuscated name, as the app calls it): the layout a refresh listener is told about.
package com.scwang.smartrefresh.layout.u39c8;

public interface uab3 {
}
