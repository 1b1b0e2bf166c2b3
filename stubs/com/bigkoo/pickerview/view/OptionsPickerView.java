// Replacement for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served): a dialog with up
// to three linked columns (the second and third list the rows under the row picked to their left); submit
// reports the picked positions.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    @Override
    public void show() {
        LinearLayout row = columns();
        NumberPicker first = addColumn(row, null);
        NumberPicker second = options2Items != null ? addColumn(row, null) : null;
        NumberPicker third = options3Items != null ? addColumn(row, null) : null;
        setItems(first, options1Items);
        NumberPicker.OnValueChangeListener secondChanged = (picker, oldVal, newVal) -> {
            if (third != null) {
                int i1 = first.getValue();
                int i2 = second != null ? second.getValue() : 0;
                List<List<T>> under1 = i1 < options3Items.size() ? options3Items.get(i1) : null;
                setItems(third, under1 != null && i2 < under1.size() ? under1.get(i2) : null);
            }
        };
        NumberPicker.OnValueChangeListener firstChanged = (picker, oldVal, newVal) -> {
            if (second != null) {
                setItems(second, first.getValue() < options2Items.size() ? options2Items.get(first.getValue()) : null);
            }
            secondChanged.onValueChange(second, 0, 0);
        };
        firstChanged.onValueChange(first, 0, 0);
        first.setOnValueChangedListener(firstChanged);
        if (second != null) {
            second.setOnValueChangedListener(secondChanged);
        }
        showDialog(row, v -> options.optionsSelectListener.onOptionsSelect(first.getValue(),
                second != null ? second.getValue() : 0, third != null ? third.getValue() : 0, v));
    }
}
