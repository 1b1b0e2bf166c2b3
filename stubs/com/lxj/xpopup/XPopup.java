// Replacement for XPopup (com.lxj.xpopup, not served): confirm and list popups shown as android AlertDialogs
// with the given title, text, buttons and rows; the choice is reported to the caller's listener.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Each popup is a plain AlertDialog in this stub, unlike XPopup, which draws and animates its own
 * confirm and list popup views.
 */
public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        /** Without cancelText/confirmText the buttons read the platform's cancel/OK. */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content);
            builder.setPositiveButton(confirmText != null ? confirmText : context.getText(android.R.string.ok),
                    (dialog, which) -> {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    });
            if (!isHideCancel) {
                builder.setNegativeButton(cancelText != null ? cancelText : context.getText(android.R.string.cancel),
                        (dialog, which) -> {
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                        });
            }
            return new BasePopupView(builder.create());
        }

        public BasePopupView asCenterList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return asCenterList(title, data, null, selectListener);
        }

        /** iconIds[i], where there is one, is shown at the start of row i. */
        public BasePopupView asCenterList(CharSequence title, String[] data, int[] iconIds, OnSelectListener selectListener) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    int icon = iconIds != null && position < iconIds.length ? iconIds[position] : 0;
                    row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    row.setCompoundDrawablePadding(icon != 0 ? row.getPaddingLeft() : 0);
                    return row;
                }
            };
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                    .setAdapter(adapter, (d, which) -> {
                        if (selectListener != null) {
                            selectListener.onSelect(which, data[which]);
                        }
                    })
                    .create();
            return new BasePopupView(dialog);
        }
    }
}
