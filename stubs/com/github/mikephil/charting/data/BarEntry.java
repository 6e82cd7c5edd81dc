// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: one stacked bar at x.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float mX;
    private final float[] mYVals;

    public BarEntry(float x, float[] vals) {
        mX = x;
        mYVals = vals;
    }

    public float getX() {
        return mX;
    }

    public float[] getYVals() {
        return mYVals;
    }

    /** Sum of the stacked values. */
    public float getY() {
        float sum = 0f;
        if (mYVals != null) {
            for (float v : mYVals) {
                sum += v;
            }
        }
        return sum;
    }
}
