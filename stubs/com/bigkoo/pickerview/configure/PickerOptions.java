// Replacement for Android-PickerView's PickerOptions (com.bigkoo.pickerview, not served): the settings a
// picker builder collects for its picker dialog. 0 means "not set" for sizes and colours.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    /** year, month, day, hour, minute, second */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = new String[6];
    public String cancelText;
    public String submitText;
    public String titleText;
    public int buttonTextSize;
    public int titleSize;
    public int titleColor;
    public int submitColor;
    public int cancelColor;
    public int titleBgColor;
    public int bgColor;
    public boolean cyclic;
    public boolean outSideCancelable = true;
    public boolean isDialog;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
