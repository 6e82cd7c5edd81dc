/*
 * Shows a duration page built on a pad-driven TimeDurationPicker capped at mMaxHoursDuration hours
 * and 59 minutes. Each picker change is reported to the DurationPageEvents listeners as hours and
 * minutes within the hour. Durations enter and leave this class as whole minutes while the picker
 * holds milliseconds, so setDuration multiplies by 60000 and the duration getter converts back
 * through mTimeDurationUtil. Picker and pad callbacks are attached only between
 * registerToObservables and unregisterFromObservables.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.draledex.components.timedurationpicker.TimeDurationPicker
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.module_features_base.utils.TimeDurationUtil
import com.draledex.module_presentation_base.extensions.SnackbarHelper
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class PadPickerDurationPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val mTimeDurationUtil: TimeDurationUtil,
    private val mMaxHoursDuration: Int
) :
    BaseObservableViewMvc<DurationPageEvents>(), DurationPageViewMvc {

    companion object {
        private const val MAX_MINUTES = 59
        /**
         * Milliseconds per minute, so a duration of 90 minutes is handed to the picker as 90 ×
         * 60000 = 5,400,000.
         */
        private const val TO_MILLI_SECONDS = 60000L
    }

    private val mTitleTextView: TextView
    private val mDurationPicker: TimeDurationPicker
    /**
     * Starts false and changes only through the pad enabled and disabled callbacks below;
     * onPadClicked reads it.
     */
    private var mPadEnabled: Boolean = false

    /**
     * Each change is split into whole hours and leftover minutes by mTimeDurationUtil before
     * reaching every registered listener, so listeners never see the raw millisecond value.
     */
    private val mDurationChangedListener =
        TimeDurationPicker.OnDurationChangedListener { _: TimeDurationPicker, duration: Long ->
            for (listener in listeners) {
                listener.onDurationValueChanged(
                    mTimeDurationUtil.hoursOf(duration),
                    mTimeDurationUtil.minutesInHourOf(duration)
                )
            }
        }

    private val mPadChangedListener = object : TimeDurationPicker.OnPadChangedListener {
        override fun onPadDisabled() {
            mPadEnabled = false
        }

        override fun onPadEnabled() {
            mPadEnabled = true
        }

        override fun onPadClicked() {
            // A click on a disabled pad means no field was chosen, so the user is asked to select
            // one; clicks on an enabled pad do nothing here.
            if (!mPadEnabled) {
                SnackbarHelper.showSnackbar(
                    rootView!!,
                    getString(R.string.page_rating_duration_message_error_no_field_selected),
                    0
                )
            }
        }

        override fun onInvalidValue(unitType: Int, maxValueAllowed: Int) {
            // unit type 0 is the hour unit
            val unitStringId = if (unitType == 0) {
                R.string.page_rating_duration_invalid_value_unit_hour
            } else {
                R.string.page_rating_duration_invalid_value_unit_minutes
            }
            val unit = getString(unitStringId)

            // The generic error text, a colon, then the limit with the unit string appended
            // directly after the number.
            val errorMessage = "${getString(R.string.page_rating_duration_message_error_invalid_value)} : $maxValueAllowed$unit"
            SnackbarHelper.showSnackbar(
                rootView!!,
                errorMessage,
                0
            )
        }
    }


    /**
     * Converts the picker's millisecond value back to minutes, mirroring the multiplication in
     * updateDuration.
     */
    override val duration: Int
        get() = mTimeDurationUtil.minutesOf(mDurationPicker.getDuration())

    init {
        val view = inflater.inflate(R.layout.rating_duration_pageview, container, false)
        rootView = view

        mTitleTextView = findViewById(R.id.rating_duration_title_textview)
        mDurationPicker = findViewById(R.id.rating_duration_timePicker)
        mTitleTextView.text = getString(R.string.page_rating_duration_title)
        mTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_duration_title_text_size)
        )

        mDurationPicker.setTimeUnits(1)
        mDurationPicker.setMaxHours(mMaxHoursDuration)
        mDurationPicker.setMaxMinutes(MAX_MINUTES)
    }

    override fun setDuration(duration: Int, notify: Boolean) {
        // With notify false the change callback is detached during the update, so a programmatic
        // set does not echo back to listeners as a user change.
        if (notify) {
            updateDuration(duration)
        } else {
            updateDurationSilently(duration)
        }
    }

    private fun updateDuration(duration: Int) {
        mDurationPicker.setDuration(duration * TO_MILLI_SECONDS)
    }

    private fun updateDurationSilently(duration: Int) {
        mDurationPicker.onDurationChangeListener = null
        updateDuration(duration)
        mDurationPicker.onDurationChangeListener = mDurationChangedListener
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // Until this runs, no picker or pad callback reaches this class.
        mDurationPicker.onDurationChangeListener = mDurationChangedListener
        mDurationPicker.onPadChangeListener = mPadChangedListener
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mDurationPicker.onDurationChangeListener = null
        mDurationPicker.onPadChangeListener = null
    }

}
