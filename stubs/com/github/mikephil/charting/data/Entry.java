// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served; a chart renderer is not rebuilt):
// one value of a chart.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
