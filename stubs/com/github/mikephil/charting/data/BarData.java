// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the data sets of a bar chart.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> mDataSets;
    private int mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;
    private float mYMax;

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<IBarDataSet>() : dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }

    /** Recomputes the highest stacked value after the entries changed. */
    public void notifyDataChanged() {
        mYMax = 0f;
        for (IBarDataSet set : mDataSets) {
            for (BarEntry e : set.getValues()) {
                mYMax = Math.max(mYMax, e.getY());
            }
        }
    }

    public float getYMax() {
        return mYMax;
    }

    /**
     * Stored only; the bar chart here draws no value text, while MPAndroidChart draws each value
     * in this colour.
     */
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /**
     * Stored only; no values are drawn here whatever this is set to.
     */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
