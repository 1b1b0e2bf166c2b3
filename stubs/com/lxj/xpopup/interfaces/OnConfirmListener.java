// Replacement for XPopup's OnConfirmListener (com.lxj.xpopup, not served): the confirm button of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
