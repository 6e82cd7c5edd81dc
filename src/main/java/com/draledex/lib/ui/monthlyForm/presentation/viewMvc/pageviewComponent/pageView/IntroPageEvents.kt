/*
 * Callbacks for the intro page's start and data-protection actions.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface IntroPageEvents : MonthlyFormPageEvents {
    fun onStartClicked()
    fun onDataProtectionClicked()
}
