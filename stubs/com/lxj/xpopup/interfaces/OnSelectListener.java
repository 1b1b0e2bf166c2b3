// Replacement for XPopup's OnSelectListener (com.lxj.xpopup, not served): the row chosen in a list popup.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
