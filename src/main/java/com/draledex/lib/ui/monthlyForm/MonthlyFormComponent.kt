/*
 * Declares the lifecycle methods that a monthly form component implements, plus two Long timestamp
 * constants, -1 and 0.
 */
package com.draledex.lib.ui.monthlyForm

interface MonthlyFormComponent {

    fun initialize()
    fun startAsync()
    fun onResume()
    fun onPause()
    fun onDestroy()

    companion object {
        const val TS_DONT_SHOW_MONTHLY_FORM = -1L
        const val TS_FORCE_SHOW_MONTHLY_FORM = 0L
    }
}
