package com.calnozo.call.activity;

import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.base.BaseActivity;

/**
 * Draws a bar chart of ten fixed values with one text label per bar. `setData2` must fill `list2`
 * and `strings` before `initChart2` reads them, and `initView` must bind `chart2` before
 * `initChart2` configures it. `onCreate` runs them in that order. The chart is zoomed so that
 * roughly eight bars fit on screen, and the rest are reached by dragging.
 */
public class DataCenterActivity extends BaseActivity {
    private BarChart chart2;

    @Override
    public void initView() {
        chart2 = (BarChart) findViewById(R.id.chart2);
    }

    private void initChart2() {
        BarDataSet set1;
        // create a dataset and give it a type
        set1 = new BarDataSet(list2, "拨打次数");
        set1.setColor(getResources().getColor(R.color.text_theme));

        BarData data = new BarData(set1);
        // The bar width is in x-axis units. Entries sit one unit apart, so 0.4 leaves a 0.6-unit
        // gap between bars.
        data.setBarWidth(0.4f);
        chart2.setData(data);

        // 每屏显示约8个柱子，其余拖动查看
        float scale = strings.size() / 8f;
        chart2.zoom(scale, 1, 0, 0);
        //去掉描述和右侧Y轴
        chart2.getDescription().setEnabled(false);
        chart2.getAxisRight().setEnabled(false);

        //设置动画效果
        chart2.animateY(1000);
        chart2.getLegend().setXEntrySpace(10f);
        //设置是否可以缩放 x和y轴, 默认是true
        chart2.setScaleEnabled(false);
        //设置是否可以触摸
        chart2.setTouchEnabled(true);

        //设置是否可以拖曳图表
        chart2.setDragEnabled(true);
        XAxis xAxis = chart2.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.text_black));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Each x value is cast to an index into `strings`. This relies on entry x values
                // running 0 to n-1 with one label each; for example, x = 3 returns the fourth
                // label.
                return strings.get((int) value);
            }
        });
        // The y-axis starts at zero, so bar heights are measured from a common base.
        chart2.getAxisLeft().setAxisMinimum(0);
        // 设置点击事件
        chart2.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Bar entries, where x is the position and y the count. The entries and labels are matched by
     * index with `strings`, so both lists must stay the same length.
     */
    private List<BarEntry> list2 = new ArrayList<>();
    private List<String> strings = new ArrayList<>();

    private void setData2() {
        list2.add(new BarEntry(0, 8));
        list2.add(new BarEntry(1, 10));
        list2.add(new BarEntry(2, 7));
        list2.add(new BarEntry(3, 12));
        list2.add(new BarEntry(4, 6));
        list2.add(new BarEntry(5, 15));
        list2.add(new BarEntry(6, 7));
        list2.add(new BarEntry(7, 8));
        list2.add(new BarEntry(8, 6));
        list2.add(new BarEntry(9, 11));
        strings.add("今日");
        strings.add("昨日");
        strings.add("8-12");
        strings.add("8-11");
        strings.add("8-10");
        strings.add("8-9");
        strings.add("8-8");
        strings.add("8-7");
        strings.add("8-6");
        strings.add("8-5");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center);
        setTitle("数据中心", true);
        setData2();
        initView();
        initChart2();
    }

    @Override
    public void initParams(Bundle parms) {

    }

    @Override
    public void onClick(View v) {
    }
}
