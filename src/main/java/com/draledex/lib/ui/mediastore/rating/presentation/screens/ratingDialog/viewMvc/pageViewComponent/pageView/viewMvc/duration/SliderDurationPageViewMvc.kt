/*
 * Shows a duration page where the user taps the hours or minutes text view to choose which one a
 * FluidSlider edits, then drags the slider to set it. The two text views hold the value: the
 * duration getter and notifyListeners both read them back, so each slider move first writes a
 * zero-padded value into the selected view and then reports hours and minutes within the hour to
 * the DurationPageEvents listeners. mIsHourEnabled picks the slider range, 0 to mMaxHoursDuration
 * for hours or 0 to 59 for minutes, and slider positions are treated as fractions of that range.
 * In portrait the hours view is selected at creation.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration

import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ramotion.fluidslider.FluidSlider
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.module_features_base.utils.TimeDurationUtil
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R
import kotlin.math.roundToInt

class SliderDurationPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val mTimeDurationUtil: TimeDurationUtil,
    private val mMaxHoursDuration: Int

) : BaseObservableViewMvc<DurationPageEvents>(), DurationPageViewMvc {

    companion object {
        private const val MIN_VALUE = 0
        private const val TO_MILLI_SECONDS = 60000L
        private const val HOUR_IN_MINUTES = 60
        private const val MAX_MINUTES = 59
    }

    private val COLOR_TEXT_VALUE_DISABLED = Color.GRAY
    /**
     * Colors are resolved once from the inflater's context while the object is constructed.
     */
    private val COLOR_TEXT_VALUE_ENABLED =
        inflater.context.resources.getColor(R.color.primaryColor)
    private val COLOR_SLIDER_BACKGROUND =
        inflater.context.resources.getColor(R.color.primaryColor)
    private val COLOR_PROGRESS_BAR =
        inflater.context.resources.getColor(R.color.viewpager_color_comment_background_happy_face)
    private val COLOR_SLIDER_BAR_TEXT =
        inflater.context.resources.getColor(R.color.viewpager_color_comment_background_happy_face)

    private val mTitleTextView: TextView
    private val mMinutesTextView: TextView
    private val mHoursTextView: TextView
    private val mTimerHelpTextView: TextView
    private val mSliderHelpTextView: TextView
    private val mSlider: FluidSlider

    private var mIsHourEnabled = false

    /**
     * Total minutes from the two text views, e.g. "01" and "30" give 60 × 1 + 30 = 90; both views
     * must hold integer text or toInt throws.
     */
    override val duration: Int
        get() = 60 * mHoursTextView.text.toString().toInt() + mMinutesTextView.text.toString().toInt()

    init {
        val view = inflater.inflate(R.layout.rating_duration_with_slider_pageview, container, false)
        rootView = view

        mTitleTextView = findViewById(R.id.rating_duration_title_textview)
        mMinutesTextView = findViewById(R.id.rating_duration_minutes_tv)
        mHoursTextView = findViewById(R.id.rating_duration_hours_tv)
        mTimerHelpTextView = findViewById(R.id.rating_duration_help_tv)
        mSliderHelpTextView = findViewById(R.id.rating_duration_slider_help_tv)
        mSlider = findViewById(R.id.rating_duration_slider)

        initView()

        // Only portrait preselects hours and hides the timer help; otherwise the slider's start
        // and end labels stay unset until the user taps a view.
        val configuration = rootView!!.resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitView()
        }
    }


    private fun initView() {
        mSlider.colorBar = COLOR_SLIDER_BACKGROUND
        mSlider.colorProgressBar = COLOR_PROGRESS_BAR
        mSlider.colorBarText = COLOR_SLIDER_BAR_TEXT
        mTitleTextView.text = getString(R.string.page_rating_duration_title)
        mTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_duration_title_text_size)
        )
        // Slider help stays hidden until an hours or minutes view is selected.
        mSliderHelpTextView.visibility = View.INVISIBLE
    }

    private fun setPortraitView() {
        mTimerHelpTextView.visibility = View.INVISIBLE
        onHoursItemSelected()
    }

    override fun setDuration(duration: Int, notify: Boolean) {
        if (notify) {
            updateDuration(duration)
        } else {
            updateDurationSilently(duration)
        }
    }

    private fun updateDuration(duration: Int) {
        // Minutes become milliseconds so mTimeDurationUtil can split them; each part is then
        // zero-padded, e.g. 1 hour shows as "01". The slider position is not touched here.
        val durationLong = TO_MILLI_SECONDS * duration
        val hours = mTimeDurationUtil.hoursOf(durationLong)
        val minutesInHour = mTimeDurationUtil.minutesInHourOf(durationLong)
        mHoursTextView.text = formatValue(hours.toString())
        mMinutesTextView.text = formatValue(minutesInHour.toString())
    }

    private fun updateDurationSilently(duration: Int) {
        mSlider.positionListener = null
        updateDuration(duration)
        mSlider.positionListener = onSliderValueChanged()
    }

    private val mHoursTextViewChangedListener = View.OnClickListener {
        // A tap selects the unit, then swaps the timer help for the slider help.
        onHoursItemSelected()
        mSliderHelpTextView.visibility = View.VISIBLE
        mTimerHelpTextView.visibility = View.INVISIBLE
    }

    private val mMinutesTextViewChangedListener = View.OnClickListener {
        onMinutesItemSelected()
        mSliderHelpTextView.visibility = View.VISIBLE
        mTimerHelpTextView.visibility = View.INVISIBLE
    }

    private fun onHoursItemSelected() {
        // The flag must be set before the position lookup, because getMaxValue and
        // fromSliderPositionToDuration use it to pick the hours range.
        mIsHourEnabled = true
        val currentHour = Integer.parseInt(mHoursTextView.text.toString())
        val sliderCursorPosition = getUpdatedSliderPositionOrNull(currentHour)
        // Hours text gets the enabled color and minutes the disabled one; onMinutesItemSelected
        // passes the reverse.
        onItemSelected(
            COLOR_TEXT_VALUE_DISABLED,
            COLOR_TEXT_VALUE_ENABLED,
            sliderCursorPosition
        )

    }

    private fun onMinutesItemSelected() {
        mIsHourEnabled = false
        val currentMinutes = Integer.parseInt(mMinutesTextView.text.toString())
        val sliderCursorPosition = getUpdatedSliderPositionOrNull(currentMinutes)
        onItemSelected(
            COLOR_TEXT_VALUE_ENABLED,
            COLOR_TEXT_VALUE_DISABLED,
            sliderCursorPosition
        )
    }

    private fun onItemSelected(minuteColor: Int, hourColor: Int, sliderCursorPos: Float?) {
        mMinutesTextView.setTextColor(minuteColor)
        mHoursTextView.setTextColor(hourColor)
        mSliderHelpTextView.visibility = View.VISIBLE
        // End labels follow the selected unit's range, e.g. 0 and 59 for minutes.
        mSlider.startText = getMinValue().toString()
        mSlider.endText = getMaxValue().toString()
        mSlider.visibility = View.VISIBLE

        // Null means the slider already shows this value, so its position is left as it is.
        if (sliderCursorPos != null) {
            mSlider.position = sliderCursorPos
        }
    }

    private fun getUpdatedSliderPositionOrNull(newDuration: Int): Float? {
        // Example with minutes selected: a slider at 0.5 reads as 30, so a text of 45 yields a new
        // position of 45 / 59 ≈ 0.763, while a text of 30 returns null.
        val currentDuration = fromSliderPositionToDuration(mSlider.position)
        return if (newDuration != currentDuration) {
            val currentTime = newDuration.toFloat()
            currentTime / getMaxValue()
        } else {
            null
        }
    }

    /**
     * When selecting a number of hours, it will be displayed as 1, 2, 3..
     * The idea is to display 01,02,03 when the user selects a number of hours or minutes
     */
    private fun formatValue(value: String): String {
        // "7" becomes "07"; "12" and longer strings are returned unchanged.
        return if (value.length == 1) {
            "0$value"
        } else {
            value
        }
    }

    private fun updateSliderBubbleText(duration: String) {
        mSlider.bubbleText = duration
    }

    private fun updateTextViews(duration: String) {
        if (mIsHourEnabled) {
            mHoursTextView.text = duration
        } else {
            mMinutesTextView.text = duration
        }
    }

    private fun getMinValue(): Int {
        return MIN_VALUE
    }

    /**
     * Used to normalise the duration in range [0,1]
     */
    private fun getMaxValue(): Int {
        // Hours use the limit passed to the constructor, and minutes a fixed 59.
        return if (mIsHourEnabled) {
            mMaxHoursDuration
        } else {
            MAX_MINUTES
        }
    }

    private fun fromSliderPositionToDuration(sliderPosition: Float): Int {
        // roundToInt rounds halves up, so with minutes selected position 0.5 gives 59 × 0.5 =
        // 29.5, rounded to 30.
        return getMinValue() + (getMaxValue() * sliderPosition).roundToInt()
    }

    private fun notifyListeners() {
        // The duration getter reads the text views, so listeners only see a new value once
        // updateTextViews has run.
        val durationLong = TO_MILLI_SECONDS * duration
        for (listener in listeners) {
            listener.onDurationValueChanged(
                mTimeDurationUtil.hoursOf(durationLong),
                mTimeDurationUtil.minutesInHourOf(durationLong)
            )
        }
    }

    private fun onSliderValueChanged(): (Float) -> Unit {
        // The bubble shows the unpadded value and the text view the padded one; the order of
        // bubble, text view and then listeners matters because notifyListeners reads the text
        // views.
        return { value: Float ->
            val sliderDuration = fromSliderPositionToDuration(value).toString()
            updateSliderBubbleText(sliderDuration)
            updateTextViews(formatValue(sliderDuration))
            notifyListeners()
        }
    }

    private fun onSliderTrackingBegin(): () -> Unit {
        return {
            // Slider help is hidden while the user drags and shown again when the drag ends.
            mSliderHelpTextView.visibility = View.INVISIBLE
        }
    }

    private fun onSliderTrackingEnd(): () -> Unit {
        return {
            mSliderHelpTextView.visibility = View.VISIBLE
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // Slider and text-view listeners are attached only here and are cleared again in
        // unregisterFromObservables.
        mSlider.positionListener = onSliderValueChanged()
        mSlider.beginTrackingListener = onSliderTrackingBegin()
        mSlider.endTrackingListener = onSliderTrackingEnd()
        mHoursTextView.setOnClickListener(mHoursTextViewChangedListener)
        mMinutesTextView.setOnClickListener(mMinutesTextViewChangedListener)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mSlider.positionListener = null
        mSlider.beginTrackingListener = null
        mSlider.endTrackingListener = null
        mHoursTextView.setOnClickListener(null)
        mMinutesTextView.setOnClickListener(null)
    }
}
