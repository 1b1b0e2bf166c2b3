// Replacement for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served): a dialog with one
// column of rows (the code passes a first list only, so no linked second or third column is shown); submit
// reports the picked position.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> options1Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
    }

    @Override
    public void show() {
        LinearLayout row = columns();
        WheelView first = addColumn(row, null);
        first.setAdapter(new ArrayWheelAdapter<>(options1Items));
        showDialog(row, v -> options.optionsSelectListener.onOptionsSelect(first.getValue(), 0, 0, v));
    }
}
