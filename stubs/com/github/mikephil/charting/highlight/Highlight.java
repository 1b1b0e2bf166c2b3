// Plain stand-in for MPAndroidChart (com.github.mikephil.charting, not served; a chart renderer is not rebuilt):
// a selected value. The stand-in draws nothing, so nothing is ever selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
