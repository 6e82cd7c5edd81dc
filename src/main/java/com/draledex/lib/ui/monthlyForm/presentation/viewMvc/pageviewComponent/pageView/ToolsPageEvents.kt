package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface ToolsPageEvents : MonthlyFormPageEvents {
    /**
     * Receives the rating index picked on the tools page.
     */
    fun onRatingToolsSelected(index: Int)
}
