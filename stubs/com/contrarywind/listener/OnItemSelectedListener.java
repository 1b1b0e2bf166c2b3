// Replacement for wheelview's OnItemSelectedListener (com.contrarywind, not served): the row a WheelView settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
