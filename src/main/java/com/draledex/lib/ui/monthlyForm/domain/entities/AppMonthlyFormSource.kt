/*
 * Pairs the given app version with a fixed "ANDROID" osName, which is left out of the data class
 * equals because it is declared in the body.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

data class AppMonthlyFormSource(override val appCodeVersion: String) : MonthlyFormSource {
    override val osName: String = "ANDROID"
}
