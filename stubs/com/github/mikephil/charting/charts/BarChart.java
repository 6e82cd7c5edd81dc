// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: draws each entry as a bar whose stacked values take the data set's colours in turn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawValueAboveBar = true;
    private boolean mFitBars = false;
    private boolean mHighlightPerTap = true;
    private boolean mDoubleTapToZoom = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        super.notifyDataSetChanged();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Only stored; this stub draws no value text, unlike MPAndroidChart, where this places values
     * inside or above the bars.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /**
     * Only stored, with no touch handling behind it, whereas MPAndroidChart highlights the tapped
     * bar.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float bottom = getHeight() - dp(20);
        float top = dp(8);
        float min = mAxisLeft.getAxisMinimum();
        float range = Math.max(mData.getYMax() - min, 1f);
        for (IBarDataSet set : mData.getDataSets()) {
            List<BarEntry> entries = set.getValues();
            List<Integer> colors = set.getColors();
            if (entries.isEmpty()) {
                continue;
            }
            float slot = getWidth() / (float) entries.size();
            // setFitBars only widens each bar here, to 85% of its slot instead of 70%; in
            // MPAndroidChart it pads the x range so the outer bars are not cut off.
            float barWidth = mFitBars ? slot * 0.85f : slot * 0.7f;
            for (int i = 0; i < entries.size(); i++) {
                // Bars are placed by entry index, evenly across the width, and the x value is
                // never read; MPAndroidChart positions bars by their x value and also draws axes,
                // labels and values, which this stub does not.
                float left = i * slot + (slot - barWidth) / 2f;
                float base = bottom;
                float[] vals = entries.get(i).getYVals();
                if (vals == null) {
                    continue;
                }
                for (int s = 0; s < vals.length; s++) {
                    float h = (vals[s] - (s == 0 ? min : 0f)) / range * (bottom - top);
                    if (h <= 0) {
                        continue;
                    }
                    mBarPaint.setColor(colors.get(s % colors.size()));
                    canvas.drawRect(left, base - h, left + barWidth, base, mBarPaint);
                    base -= h;
                }
            }
        }
    }
}
