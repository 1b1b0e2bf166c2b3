// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served; a chart renderer is not rebuilt):
// a y axis.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private Float axisMinimum;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }
}
