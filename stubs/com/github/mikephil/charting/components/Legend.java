// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served; a chart renderer is not rebuilt):
// the chart's legend.
package com.github.mikephil.charting.components;

public class Legend {
    private float xEntrySpace;

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }
}
