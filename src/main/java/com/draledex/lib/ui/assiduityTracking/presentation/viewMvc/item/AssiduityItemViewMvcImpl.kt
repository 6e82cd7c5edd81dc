/*
 * Builds one list row showing a project's assiduity. The constructor inflates the layout into the
 * given parent, caches its child views and calls initView to fill in placeholder values. bindData
 * then overwrites the progress circle, remaining days, period title, stroke color and
 * closed-status text from a ProjectAssiduityItem. setIsExpended rotates the chevron and does not
 * depend on the bound data. Both initView and showClosedStatusView choose which of the
 * remaining-days and closed-status texts is visible, so whichever runs last decides.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.item

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.app.adprogressbarlib.AdCircleProgress
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.module_presentation_base.extensions.gone
import com.draledex.module_presentation_base.extensions.inflate
import com.draledex.module_presentation_base.extensions.visible
import com.draledex.module_presentation_base.viewMvc.BaseViewMvc
import com.studilib.R

class AssiduityItemViewMvcImpl(
  viewGroup: ViewGroup
) : BaseViewMvc(), AssiduityItemViewMvc {

  private val assiduityProgressBar: AdCircleProgress
  private val titleTextView: TextView
  private val remainingDaysTextView: TextView
  private val statusTextView: TextView
  private val chevronImageView: ImageView

  init {
    val root = viewGroup.inflate(R.layout.assiduity_item)
    // setRootView is called before any findViewById lookup below, so the lookups run after the
    // inflated layout is set as the root.
    setRootView(root)

    assiduityProgressBar = findViewById(R.id.circleProgress)
    titleTextView = findViewById(R.id.titleTextView)
    remainingDaysTextView = findViewById(R.id.remainingTimeTextView)
    statusTextView = findViewById(R.id.closedStatusTextView)
    chevronImageView = findViewById(R.id.chevronImageView)

    // Placeholders stay until bindData replaces them: remaining days -1, both dates as the literal
    // "NULL", and 0 percent.
    initView()
  }

  override fun bindData(item: ProjectAssiduityItem) {
    setCircleProgressValue(value = item.progressionInPercent)
    setRemainingDays(value = item.remainingDays)
    setPeriods(
      startDate = item.beginDate.value,
      endDate = item.endDate.value
    )
    setCircleProgressColor(value = item.assiduityStatusColor.value)
    showClosedStatusView(show = item.isProjectClosed)
  }

  /**
   * The view's property animator starts from the current rotation, so a call made mid-animation
   * continues from wherever the chevron is.
   */
  override fun setIsExpended(expand: Boolean) {
    if (expand) {
      animateExpand()
    } else {
      animateCollapse()
    }
  }

  private fun animateCollapse() {
    chevronImageView
      .animate()
      .rotation(COLLAPSED_ROTATION_DEGREES)
      .setDuration(ROTATION_ANIMATION_DURATION)
      .start()
  }

  private fun animateExpand() {
    chevronImageView
      .animate()
      .rotation(EXPENDED_ROTATION_DEGREES)
      .setDuration(ROTATION_ANIMATION_DURATION)
      .start()
  }

  override fun initView() {
    statusTextView.text = context.getString(R.string.assiduity_formation_terminated_status)

    remainingDaysTextView.visible()
    statusTextView.gone()

    // Set directly without animating, so a freshly built row starts collapsed at 0 degrees.
    chevronImageView.rotation = COLLAPSED_ROTATION_DEGREES

    setRemainingDays(value = -1)
    setPeriods(startDate = "NULL", endDate = "NULL")
    setCircleProgressValue(value = 0)
  }

  private fun setCircleProgressValue(value: Int) {
    // For value 42, the circle shows the text "42%" and its progress is set to 42.
    assiduityProgressBar.setText(value.toString() + "%")
    assiduityProgressBar.setProgress(value)
  }

  private fun setPeriods(startDate: String, endDate: String) {
    titleTextView.text = String.format(
      context.getString(R.string.assiduity_convention_period_label), startDate, endDate
    )
  }

  private fun setRemainingDays(value: Int) {
    remainingDaysTextView.text = String.format(
      context.getString(R.string.assiduity_remaining_days_label), value
    )
  }

  private fun setCircleProgressColor(value: Int) {
    // The Int from assiduityStatusColor.value is passed as is to color the finished part of the
    // circle.
    assiduityProgressBar.setFinishedStrokeColor(value)
  }

  private fun showClosedStatusView(show: Boolean) {
    if (show) {
      remainingDaysTextView.gone()
      statusTextView.visible()
    } else {
      remainingDaysTextView.visible()
      statusTextView.gone()
    }
  }

  companion object {
    private const val COLLAPSED_ROTATION_DEGREES = 0f
    /**
     * Expanding turns the chevron a quarter turn, from 0 to 90 degrees, over 150 ms, and
     * collapsing turns it back the same way.
     */
    private const val EXPENDED_ROTATION_DEGREES = 90f

    private const val ROTATION_ANIMATION_DURATION = 150L
  }
}
