/*
 * Callback through which the Formateur rating page reports the selected rating index.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface FormateurPageEvents : MonthlyFormPageEvents {
    fun onRatingFormateurSelected(index: Int)
}
