/*
 * Configures and fills an MPAndroidChart bar chart with stacked web/mobile bars. setmChart must
 * store the chart before getChart runs. getChart first calls getLegend to apply legend spacing,
 * axis minimums and touch settings. It then either swaps the values of the existing first data set
 * or, on the first fill, builds a two-colour stacked set. rgb is a static helper that turns a
 * "#RRGGBB" string into an Android colour int.
 */
package com.draledex.lib.ui.home.charts;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class StackedChartCustom {

    public static final String CHART_BLUE = "#4b7ebd";
    public static final String CHART_GREEN = "#59dbbf";



    private BarChart mChart;
    /**
     * Lets the "mois courant" description appear only on the first getLegend call; every later
     * call leaves it disabled.
     */
    private boolean isFirstTime = true;

    /**
     * Each BarEntry is expected to carry a two-value stack, web then mobile, matching the two
     * colours and the two stack labels set below.
     */
    public void getChart(ArrayList<BarEntry> listEntryConnexion) {

        getLegend();

        // When the chart already holds data, the first set gets the new values and both the data
        // and the chart are told to recompute. This keeps the colours and labels set on the first
        // fill.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {

            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(listEntryConnexion);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            BarDataSet set = new BarDataSet(listEntryConnexion, "");
            // Colour index 0 paints the first stack value (web) and index 1 the second (mobile).
            int[] aRayRGBCol = new int[2];
            aRayRGBCol[0] = rgb("#274160");
            aRayRGBCol[1] = rgb("#C6D9F0");
            set.setColors(aRayRGBCol);
            String[] typeDisplay = new String[2];
            typeDisplay[0] = "minutes/web";
            typeDisplay[1] = "minutes/mobile";
            set.setStackLabels(typeDisplay);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData data = new BarData(dataSets);
            data.setValueTextColor(Color.BLACK);
            // Values are hidden, so the value text colour only matters if drawing is switched back
            // on.
            data.setDrawValues(false);
            mChart.setData(data);
        }
    }


    /**
     * The string is parsed as hex after removing "#", and only the low 24 bits are kept as red,
     * green and blue, so any alpha byte is dropped. For example "#274160" gives r=0x27=39,
     * g=0x41=65, b=0x60=96.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    private void getLegend() {
        Legend legend = mChart.getLegend();
        legend.setFormSize(8f);
        legend.setFormToTextSpace(6f);
        legend.setXEntrySpace(6f);
        legend.setYEntrySpace(8f);
        // The description is disabled on every call, so only the first call re-enables it below.
        mChart.getDescription().setEnabled(false);

        if (isFirstTime) {
            mChart.getDescription().setText("mois courant");
            mChart.getDescription().setEnabled(true);
            isFirstTime = false;
        }

        // Both axes start at zero, so bars with small totals are still measured from a zero
        // baseline.
        mChart.getAxisLeft().setAxisMinimum(0);
        mChart.getAxisRight().setAxisMinimum(0);
        // Invalidating before the remaining setters means those settings take effect on the next
        // redraw, which setData or notifyDataSetChanged in getChart triggers.
        mChart.invalidate();
        mChart.setDrawValueAboveBar(true);
        mChart.setFitBars(true);
        mChart.setHovered(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setTouchEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.getXAxis().setDrawLabels(false);
    }

    public void setmChart(BarChart mChart) {
        this.mChart = mChart;
    }
}
