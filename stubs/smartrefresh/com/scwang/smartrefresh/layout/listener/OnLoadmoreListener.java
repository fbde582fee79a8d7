/*
 * Stand-in for the SmartRefreshLayout 1.0.x library, which no registry here serves: only the
 * members this app calls.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {

    void onLoadmore(RefreshLayout refreshLayout);
}
