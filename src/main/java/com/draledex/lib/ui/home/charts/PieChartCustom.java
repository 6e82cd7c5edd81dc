/*
 * Fills an MPAndroidChart pie chart with one progress percentage. setPieChart must supply the
 * chart view before startPieChart runs, because startPieChart only styles and feeds the stored
 * chart and has no null check. It builds the slices, hides the values, legend, description and
 * touch handling, shows the percentage as centre text and starts a short animation.
 */
package com.draledex.lib.ui.home.charts;

import android.content.Context;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.studilib.R;

import java.util.ArrayList;

public class PieChartCustom {

    /**
     * Chart view supplied through setPieChart; it stays null until that setter is called.
     */
    private PieChart pieChart;

    public void startPieChart(Context context, int progress) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Below 100 the pie holds the progress slice and a remainder slice, e.g. progress 30 gives
        // slices 30 and 70. At 100 or more only one slice is added, so no zero or negative
        // remainder is drawn.
        if (100 > progress) {
            entries.add(new PieEntry(progress));
            entries.add(new PieEntry(100 - progress, 0));
        } else {
            entries.add(new PieEntry(progress));
        }
        PieDataSet set = new PieDataSet(entries, "");
        // This overload takes colour resource ids and resolves them through the context, so the
        // first slice is the dark blue and the remainder the light grey.
        set.setColors(new int[]{R.color.chart_dark_blue, R.color.light_grey}, context);
        set.setDrawValues(false);

        pieChart.setCenterText(progress + "%");
        pieChart.setCenterTextColor(context.getResources().getColor(R.color.grey));
        pieChart.setCenterTextSize(20);

        pieChart.getDescription().setEnabled(false);

        PieData data = new PieData(set);
        pieChart.setData(data);
        pieChart.isDrawEntryLabelsEnabled();
        pieChart.setHoleRadius(40f);
        pieChart.setTouchEnabled(false);
        // Percent mode turns the two slice values into shares of their sum, which is 100 whenever
        // there are two slices.
        pieChart.setUsePercentValues(true);
        pieChart.animateXY(300, 500);
        pieChart.getLegend().setEnabled(false);
    }

    public void setPieChart(PieChart pieChart) {
        this.pieChart = pieChart;
    }
}
