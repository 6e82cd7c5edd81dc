/*
 * Callbacks for the conclusion page's FAQ and close actions, neither taking arguments.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface ConclusionPageEvents : MonthlyFormPageEvents {
    fun onFAQClicked()
    fun onCloseClicked()
}
