// Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated names, as the app calls them): ṵ = onRefresh.
package com.scwang.smartrefresh.layout.u1e75;

import com.scwang.smartrefresh.layout.u39c8.uab3;

public interface u3e8c_2 {
    void ṵ(uab3 refreshLayout);
}
