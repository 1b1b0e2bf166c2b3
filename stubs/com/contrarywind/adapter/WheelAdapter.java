// Replacement for wheelview's WheelAdapter (com.contrarywind, not served): the rows a WheelView shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
