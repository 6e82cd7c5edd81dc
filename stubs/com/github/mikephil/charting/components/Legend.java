// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the legend's sizes (in dp).
package com.github.mikephil.charting.components;

/**
 * These sizes are only stored; no chart in this stub draws a legend, unlike MPAndroidChart.
 */
public class Legend extends ComponentBase {

    private float mFormSize = 8f;
    private float mFormToTextSpace = 5f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setFormToTextSpace(float space) {
        mFormToTextSpace = space;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
