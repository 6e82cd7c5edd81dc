/*
 * Callback through which the Contenu rating page reports the selected rating index.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface ContenuPageEvents : MonthlyFormPageEvents {
    fun onRatingContenuSelected(index: Int)
}
