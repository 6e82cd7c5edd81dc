// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: what a bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getValues();

    List<Integer> getColors();

    String getLabel();
}
