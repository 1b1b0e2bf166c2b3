// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which the registry does not
// serve: the refresh layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore();

    boolean autoRefresh();
}
