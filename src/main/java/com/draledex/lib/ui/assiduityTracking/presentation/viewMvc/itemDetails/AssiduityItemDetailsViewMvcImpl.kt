/*
 * Builds the expanded details panel for one project's assiduity. The constructor inflates the
 * layout, caches nine text views and calls initView. initView writes the section titles once and
 * shows default formation and financer text, zero hours and both optional lines. bindData fills in
 * the hours, expected progression, remaining daily time and labels from a
 * ProjectAssiduityItemDetails, then hides the optional lines based on completion, closure and
 * expected hours. Plural-aware helpers turn hour and minute counts into text through the app's
 * plural resources.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.itemDetails

import android.view.ViewGroup
import android.widget.TextView
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.extensions.gone
import com.draledex.module_presentation_base.extensions.inflate
import com.draledex.module_presentation_base.extensions.visible
import com.draledex.module_presentation_base.viewMvc.BaseViewMvc
import com.studilib.R

class AssiduityItemDetailsViewMvcImpl(
  viewGroup: ViewGroup
) : BaseViewMvc(), AssiduityItemDetailsViewMvc {

  // region private properties
  private val formationTitleTextView: TextView
  private val formationDetailsTextView: TextView

  private val financerTitleTextView: TextView
  private val financerDetailsTextView: TextView

  private val progressTitleTextView: TextView
  private val currentProgressTextView: TextView
  private val mandatoryDurationTextView: TextView

  private val expectedProgressTextView: TextView
  private val remainingTimeTextView: TextView
  // endregion

  init {
    val root = viewGroup.inflate(R.layout.assiduity_item_details)
    setRootView(root)

    formationTitleTextView = findViewById(R.id.formationTitleTextView)
    formationDetailsTextView = findViewById(R.id.formationDetailsTextView)

    financerTitleTextView = findViewById(R.id.financerTitleTextView)
    financerDetailsTextView = findViewById(R.id.financerDetailsTextView)

    progressTitleTextView = findViewById(R.id.progressTitleTextView)
    currentProgressTextView = findViewById(R.id.currentProgressTextView)
    mandatoryDurationTextView = findViewById(R.id.mandatoryDurationTextView)

    expectedProgressTextView = findViewById(R.id.expectedProgressTextView)
    remainingTimeTextView = findViewById(R.id.remainingTimeTextView)

    initView()
  }

  override fun bindData(itemDetails: ProjectAssiduityItemDetails) {
    setCurrentProgressInHour(value = itemDetails.progressDurationInHours)
    setMandatoryDurationInHour(value = itemDetails.contractualDurationInHours)

    setExpectedProgressInHour(value = itemDetails.expectedProgressionInHours)
    // Hours and minutes are passed separately from dailyProgressDuration so formatTimeToString can
    // drop whichever part is zero.
    setRemainingTime(
      hours = itemDetails.dailyProgressDuration.hours,
      minutes = itemDetails.dailyProgressDuration.minutes
    )

    setFinancerlabel(value = itemDetails.financer)
    setFormationLabel(value = itemDetails.formations.value)

    // The remaining-time line is hidden once the project is completed or closed. The
    // expected-progress line also hides when expected hours are below 1, so an expected value of 0
    // shows no line at all.
    hideRemainingTimeView(hide = itemDetails.isProjectCompleted || itemDetails.isProjectClosed)
    hideExpectedProgressView(hide = itemDetails.isProjectCompleted
        || itemDetails.isProjectClosed
        || itemDetails.expectedProgressionInHours < 1)
  }

  override fun initView() {
    // Titles are set only here with one trailing space each. bindData never changes them, only the
    // detail texts.
    formationTitleTextView.text = context.getString(R.string.assiduity_formation_label) + SPACE_SEPARATOR
    progressTitleTextView.text = context.getString(R.string.assiduity_progression_duration_label) + SPACE_SEPARATOR
    financerTitleTextView.text = context.getString(R.string.assiduity_financer_label) + SPACE_SEPARATOR

    setFormationLabel(value = context.getString(R.string.assiduity_formation_default_value))
    setFinancerlabel(value = context.getString(R.string.assiduity_financer_default_value))

    setCurrentProgressInHour(value = 0)
    setMandatoryDurationInHour(value = 0)

    // Both calls use the default hide = false, so the two optional lines start visible until
    // bindData decides.
    hideRemainingTimeView()
    hideExpectedProgressView()
  }

  // region private methods
  private fun setFormationLabel(value: String) {
    formationDetailsTextView.text = value
  }

  private fun setFinancerlabel(value: String) {
    financerDetailsTextView.text = value
  }

  private fun setExpectedProgressInHour(value: Int) {
    expectedProgressTextView.text = String.format(
      context.getString(R.string.assiduity_expected_progression_label),
      formatHoursToString(value)
    )
  }

  private fun setRemainingTime(hours: Int, minutes: Int) {
    remainingTimeTextView.text = String.format(
      context.getString(R.string.assiduity_remaining_time_label),
      formatTimeToString(hours = hours, minutes = minutes)
    )
  }

  private fun setMandatoryDurationInHour(value: Int) {
    // Both hour counts go through the same abrev_hours format string with the raw Int, not through
    // the plural helpers used for expected and remaining time.
    mandatoryDurationTextView.text = String.format(context.getString(R.string.abrev_hours), value)
  }

  private fun setCurrentProgressInHour(value: Int) {
    currentProgressTextView.text = String.format(context.getString(R.string.abrev_hours), value)
  }

  private fun hideExpectedProgressView(hide: Boolean = false) {
    if (hide) {
      expectedProgressTextView.gone()
    } else {
      expectedProgressTextView.visible()
    }
  }

  private fun hideRemainingTimeView(hide: Boolean = false) {
    if (hide) {
      remainingTimeTextView.gone()
    } else {
      remainingTimeTextView.visible()
    }
  }
  // endregion

  // region helpers
  private fun formatHoursToString(hours: Int): String {
    // getQuantityString picks the plural form from hours and also uses hours as the format
    // argument, so 1 and 5 can get different wording.
    return context.resources.getQuantityString(R.plurals.hour, hours, hours)
  }

  private fun formatMinutesToString(minutes: Int): String {
    return context.resources.getQuantityString(R.plurals.minute, minutes, minutes)
  }

  private fun formatTimeToString(hours: Int, minutes: Int): String {
    // For hours = 0 and minutes = 30, only the minutes are shown. For hours = 2 and minutes = 0,
    // only the hours are shown. For 2 and 15, both parts are joined by one space. When both are 0,
    // the minute form is used with 0.
    return if (hours == 0) {
      formatMinutesToString(minutes = minutes)
    } else if (minutes == 0) {
      formatHoursToString(hours = hours)
    } else {
      formatHoursToString(hours = hours) + SPACE_SEPARATOR +
          formatMinutesToString(minutes = minutes)
    }
  }
  // endregion

  companion object {
    private const val SPACE_SEPARATOR = " "
  }
}
