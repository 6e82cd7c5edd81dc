// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a vertical axis and its lower bound.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private float mAxisMinimum = 0f;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }
}
