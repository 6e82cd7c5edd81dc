// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: draws the slices as a ring around a centre text.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private CharSequence mCenterText = "";
    private float mHoleRadiusPercent = 50f;
    private boolean mUsePercentValues = false;
    private boolean mDrawEntryLabels = true;
    private float mPhase = 1f;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCenterPaint.setColor(Color.BLACK);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        mCenterPaint.setColor(color);
        invalidate();
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        mCenterPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /**
     * Only stored; this stub draws no slice values, whereas MPAndroidChart then shows each value
     * as a percentage of the total.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /**
     * Always true here and no labels are drawn, unlike MPAndroidChart, which draws each entry's
     * label on its slice while this is enabled.
     */
    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    /** Sweeps the slices in over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // The library animates the x and y axes separately; here a single 0 to 1 phase runs for
        // the longer duration, so animateXY(1000, 1400) sweeps every slice in over 1400 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float size = Math.min(getWidth(), getHeight()) - dp(8);
        if (set == null || size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        List<PieEntry> entries = set.getValues();
        List<Integer> colors = set.getColors();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.max(e.getValue(), 0f);
        }
        float start = 270f;
        if (total > 0f) {
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.max(entries.get(i).getValue(), 0f) / total * 360f * mPhase;
                mSlicePaint.setColor(colors.get(i % colors.size()));
                canvas.drawArc(mOval, start, sweep, true, mSlicePaint);
                start += sweep;
            }
        }
        // The hole is the view's background, drawn over the slices' centre.
        mSlicePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, size / 2f * mHoleRadiusPercent / 100f, mSlicePaint);
        Paint.FontMetrics fm = mCenterPaint.getFontMetrics();
        canvas.drawText(mCenterText.toString(), cx, cy - (fm.ascent + fm.descent) / 2f, mCenterPaint);
    }
}
