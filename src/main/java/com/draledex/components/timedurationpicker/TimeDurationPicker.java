package com.draledex.components.timedurationpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Duration entered on a numeric pad: the user taps the hours or the minutes field to select it,
 * then types its digits. The pad is disabled while no field is selected. A value over the field's
 * maximum is refused and reported.
 */
public class TimeDurationPicker extends LinearLayout {

    public interface OnDurationChangedListener {
        void onDurationChanged(TimeDurationPicker view, long duration);
    }

    public interface OnPadChangedListener {
        void onPadDisabled();

        void onPadEnabled();

        /**
         * Any key of the pad was clicked, whether the pad is enabled or not.
         */
        void onPadClicked();

        /**
         * @param unitType UNIT_HOUR or UNIT_MINUTE
         */
        void onInvalidValue(int unitType, int maxValueAllowed);
    }

    /**
     * Hours and minutes.
     */
    public static final int HH_MM = 1;
    public static final int UNIT_HOUR = 0;
    public static final int UNIT_MINUTE = 1;
    private static final int NO_UNIT = -1;
    private static final long HOUR_MILLIS = 3_600_000L;
    private static final long MINUTE_MILLIS = 60_000L;
    private static final int SELECTED_COLOR = Color.rgb(0x21, 0x96, 0xF3);
    private static final int UNSELECTED_COLOR = Color.DKGRAY;

    private final TextView mHoursView;
    private final TextView mMinutesView;
    private int mTimeUnits = HH_MM;
    private int mMaxHours = 99;
    private int mMaxMinutes = 59;
    private int mHours = 0;
    private int mMinutes = 0;
    private int mSelectedUnit = NO_UNIT;
    private OnDurationChangedListener mOnDurationChangeListener;
    private OnPadChangedListener mOnPadChangeListener;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout display = new LinearLayout(context);
        display.setOrientation(HORIZONTAL);
        display.setGravity(Gravity.CENTER);
        mHoursView = addField(display, UNIT_HOUR, "h");
        mMinutesView = addField(display, UNIT_MINUTE, "min");
        addView(display);

        GridLayout pad = new GridLayout(context);
        pad.setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "\u232B"};
        for (final String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(v -> onKeyClicked(key));
            pad.addView(button);
        }
        addView(pad);

        updateDisplay();
    }

    /**
     * HH_MM: hours and minutes, the one layout this picker draws.
     */
    public void setTimeUnits(int timeUnits) {
        mTimeUnits = timeUnits;
    }

    public void setMaxHours(int maxHours) {
        mMaxHours = maxHours;
    }

    public void setMaxMinutes(int maxMinutes) {
        mMaxMinutes = maxMinutes;
    }

    /**
     * Shows the duration (in milliseconds, cut to whole minutes) and reports it to the listener.
     */
    public void setDuration(long duration) {
        mHours = (int) (duration / HOUR_MILLIS);
        mMinutes = (int) ((duration % HOUR_MILLIS) / MINUTE_MILLIS);
        updateDisplay();
        notifyDurationChanged();
    }

    /**
     * @return the duration in milliseconds
     */
    public long getDuration() {
        return mHours * HOUR_MILLIS + mMinutes * MINUTE_MILLIS;
    }

    public OnDurationChangedListener getOnDurationChangeListener() {
        return mOnDurationChangeListener;
    }

    public void setOnDurationChangeListener(OnDurationChangedListener listener) {
        mOnDurationChangeListener = listener;
    }

    public OnPadChangedListener getOnPadChangeListener() {
        return mOnPadChangeListener;
    }

    public void setOnPadChangeListener(OnPadChangedListener listener) {
        mOnPadChangeListener = listener;
    }

    private TextView addField(LinearLayout display, final int unit, String suffix) {
        TextView value = new TextView(getContext());
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        value.setTypeface(Typeface.DEFAULT_BOLD);
        value.setOnClickListener(v -> selectUnit(mSelectedUnit == unit ? NO_UNIT : unit));
        display.addView(value);

        TextView label = new TextView(getContext());
        label.setText(suffix);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setPadding(0, 0, 24, 0);
        display.addView(label);
        return value;
    }

    private void selectUnit(int unit) {
        mSelectedUnit = unit;
        updateDisplay();
        if (mOnPadChangeListener != null) {
            if (unit == NO_UNIT) {
                mOnPadChangeListener.onPadDisabled();
            } else {
                mOnPadChangeListener.onPadEnabled();
            }
        }
    }

    private void onKeyClicked(String key) {
        if (mOnPadChangeListener != null) {
            mOnPadChangeListener.onPadClicked();
        }
        if (mSelectedUnit == NO_UNIT) {
            return;
        }
        int current = mSelectedUnit == UNIT_HOUR ? mHours : mMinutes;
        int value;
        switch (key) {
            case "C":
                value = 0;
                break;
            case "\u232B":
                value = current / 10;
                break;
            default:
                // Digits shift in from the right, within two digits: 1 then 5 gives 15.
                value = (current * 10 + Integer.parseInt(key)) % 100;
                break;
        }
        int max = mSelectedUnit == UNIT_HOUR ? mMaxHours : mMaxMinutes;
        if (value > max) {
            if (mOnPadChangeListener != null) {
                mOnPadChangeListener.onInvalidValue(mSelectedUnit, max);
            }
            return;
        }
        if (mSelectedUnit == UNIT_HOUR) {
            mHours = value;
        } else {
            mMinutes = value;
        }
        updateDisplay();
        notifyDurationChanged();
    }

    private void updateDisplay() {
        mHoursView.setText(String.format(Locale.FRANCE, "%02d", mHours));
        mMinutesView.setText(String.format(Locale.FRANCE, "%02d", mMinutes));
        mHoursView.setTextColor(mSelectedUnit == UNIT_HOUR ? SELECTED_COLOR : UNSELECTED_COLOR);
        mMinutesView.setTextColor(mSelectedUnit == UNIT_MINUTE ? SELECTED_COLOR : UNSELECTED_COLOR);
    }

    private void notifyDurationChanged() {
        if (mOnDurationChangeListener != null) {
            mOnDurationChangeListener.onDurationChanged(this, getDuration());
        }
    }
}
