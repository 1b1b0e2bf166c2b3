// Replacement for Android-PickerView's BasePickerView (com.bigkoo.pickerview, not served): shows the picker
// columns in an android AlertDialog with the options' title, buttons and colours.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public abstract class BasePickerView {
    protected final PickerOptions options;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
    }

    public abstract void show();

    /** A row for the picker columns, on the options' background colour. */
    protected LinearLayout columns() {
        LinearLayout row = new LinearLayout(options.context);
        row.setGravity(Gravity.CENTER);
        if (options.bgColor != 0) {
            row.setBackgroundColor(options.bgColor);
        }
        return row;
    }

    /**
     * The label goes in its own text view after the column, whereas the library's wheel draws its
     * label itself.
     */
    protected WheelView addColumn(LinearLayout row, String label) {
        WheelView picker = new WheelView(options.context);
        row.addView(picker);
        if (label != null) {
            TextView text = new TextView(options.context);
            text.setText(label);
            row.addView(text);
        }
        return picker;
    }

    /** onSubmit gets the submit button that was pressed. */
    protected void showDialog(View content, View.OnClickListener onSubmit) {
        Context context = options.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content)
                .setPositiveButton(options.submitText != null ? options.submitText : context.getText(android.R.string.ok),
                        (dialog, which) -> onSubmit.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(options.cancelText != null ? options.cancelText : context.getText(android.R.string.cancel), null);
        if (options.titleText != null) {
            TextView title = new TextView(context);
            title.setText(options.titleText);
            title.setGravity(Gravity.CENTER);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            title.setPadding(pad, pad, pad, pad);
            if (options.titleSize != 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
            }
            if (options.titleColor != 0) {
                title.setTextColor(options.titleColor);
            }
            if (options.titleBgColor != 0) {
                title.setBackgroundColor(options.titleBgColor);
            }
            builder.setCustomTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        // Outside dialog mode the library lays the picker over the activity's decor view; this
        // stub keeps it an AlertDialog and moves the window to the bottom of the screen.
        if (!options.isDialog && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        style(dialog.getButton(AlertDialog.BUTTON_POSITIVE), options.submitColor);
        style(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), options.cancelColor);
    }

    private void style(Button button, int color) {
        if (button == null) {
            return;
        }
        if (color != 0) {
            button.setTextColor(color);
        }
        if (options.buttonTextSize != 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.buttonTextSize);
        }
    }
}
