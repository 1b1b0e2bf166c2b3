// Stand-in for BaseRecyclerViewAdapterHelper (BRVAH), which the registry does not serve: an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
