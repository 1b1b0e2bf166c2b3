// Replacement for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served): a dialog with one
// number column for each field the type switches on (year, month, day, hour, minute, second), starting at
// now; submit reports the picked date, the fields not shown keep their current values.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * Every column spans these fixed bounds and starts at the current time, whereas the library
     * can take a chosen start date and a chosen range.
     */
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    public void show() {
        Calendar now = Calendar.getInstance();
        LinearLayout row = columns();
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) {
                continue;
            }
            pickers[i] = addColumn(row, options.labels[i]);
            pickers[i].setMinValue(MIN[i]);
            pickers[i].setMaxValue(MAX[i]);
            pickers[i].setValue(now.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            pickers[i].setWrapSelectorWheel(options.cyclic);
        }
        // the day column follows the length of the picked month
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> {
            if (pickers[2] != null) {
                pickers[2].setMaxValue(picked(now, pickers, false).getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        monthChanged.onValueChange(null, 0, 0);
        for (int i = 0; i < 2; i++) {
            if (pickers[i] != null) {
                pickers[i].setOnValueChangedListener(monthChanged);
            }
        }
        showDialog(row, v -> options.timeSelectListener.onTimeSelect(picked(now, pickers, true).getTime(), v));
    }

    private static Calendar picked(Calendar start, NumberPicker[] pickers, boolean withDay) {
        Calendar date = (Calendar) start.clone();
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                continue;
            }
            if (pickers[i] != null) {
                date.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        if (withDay) {
            int day = pickers[2] != null ? pickers[2].getValue() : start.get(Calendar.DAY_OF_MONTH);
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return date;
    }
}
