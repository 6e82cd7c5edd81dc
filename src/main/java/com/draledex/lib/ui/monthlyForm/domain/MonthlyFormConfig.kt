package com.draledex.lib.ui.monthlyForm.domain

abstract class MonthlyFormConfig {
    // Identifier of the monthly form
    val MONTHLY_FORM_ID = 1

    /**
     * Each subclass sets its own version; the form ID stays 1 for all.
     */
    abstract val MONTHLY_FORM_VERSION: Int
}
