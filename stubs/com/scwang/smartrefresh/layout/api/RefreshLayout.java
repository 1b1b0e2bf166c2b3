// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which the registry does not
// serve: the refresh layout as its listeners see it (they call nothing on it; callers use SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
