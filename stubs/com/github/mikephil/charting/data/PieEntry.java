// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: one slice value, with optional data.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float mValue;
    private final Object mData;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, Object data) {
        mValue = value;
        mData = data;
    }

    public float getValue() {
        return mValue;
    }

    public Object getData() {
        return mData;
    }
}
