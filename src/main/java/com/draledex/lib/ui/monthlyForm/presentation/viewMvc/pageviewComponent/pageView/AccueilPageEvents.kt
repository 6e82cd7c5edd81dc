/*
 * Callback through which the Accueil rating page reports the selected rating index.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface AccueilPageEvents : MonthlyFormPageEvents {
    fun onRatingAccueilSelected(index: Int)
}
