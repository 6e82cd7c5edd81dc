/*
 * Callback through which the Accompagnement rating page reports the selected rating index.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface AccompagnementPageEvents : MonthlyFormPageEvents {
    fun onRatingAccompagnementSelected(index: Int)
}
