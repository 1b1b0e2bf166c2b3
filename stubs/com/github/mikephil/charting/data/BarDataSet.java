// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served; a chart renderer is not rebuilt):
// a labelled series of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
