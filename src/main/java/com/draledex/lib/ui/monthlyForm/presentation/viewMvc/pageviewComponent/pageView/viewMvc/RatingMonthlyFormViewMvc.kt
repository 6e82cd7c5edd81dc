/*
 * Contract for a rating question page. The presenter pushes title, subtitle, rating, level and
 * helper text into the view. User rating changes come back through Listener.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc

interface RatingMonthlyFormViewMvc : PageViewMvc<RatingMonthlyFormViewMvc.Listener> {

    interface Listener : MonthlyFormPageEvents {
        /**
         * value is a whole number of stars chosen by the user.
         */
        fun onRatingValueChanged(value: Int)
    }

    fun setTitle(title: String)

    fun setSubtitle(subtitle: String)

    fun setRateValue(value: Int)

    /**
     * text of rating titles like regular, good, bad etc
     */
    fun setRateTextLevel(level: String)

    /**
     * helper text
     */
    fun setHelperText(text: String)

    /**
     * animate picks between an animated and an immediate visibility change.
     */
    fun setHelperVisibility(show: Boolean, animate: Boolean)
    fun setRateTextLevelVisibility(show: Boolean, animate: Boolean)

    fun initialize()
    fun destroy()
    fun release()
}
