// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served; a chart renderer is not rebuilt):
// one bar's value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
