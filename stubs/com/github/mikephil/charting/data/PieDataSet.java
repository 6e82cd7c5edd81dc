// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the slices of a pie chart with their colours.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> mValues;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;

    public PieDataSet(List<PieEntry> values, String label) {
        mValues = values == null ? new ArrayList<PieEntry>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    /** The colours are colour resource ids, resolved with the context. */
    public void setColors(int[] colors, Context c) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(ContextCompat.getColor(c, color));
        }
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public List<PieEntry> getValues() {
        return mValues;
    }

    public String getLabel() {
        return mLabel;
    }
}
