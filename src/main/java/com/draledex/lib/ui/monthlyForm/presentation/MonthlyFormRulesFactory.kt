/*
 * Chooses the MonthlyFormRules implementation for a form release from its version number alone,
 * creating a new rules object on each call.
 */
package com.draledex.lib.ui.monthlyForm.presentation

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesV1
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesV2
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease

class MonthlyFormRulesFactory {
    companion object {
        /**
         * This must be a version with its own branch in the when; otherwise the fallback would
         * call get with the same value forever.
         */
        private const val LAST_KNOWN_VERSION = 2
    }

    fun get(monthlyFormRelease: MonthlyFormRelease): MonthlyFormRules {
        return get(monthlyFormRelease.version)
    }

    /**
     * Version 2 returns MonthlyFormRulesV2 directly, while version 5 goes to get(2) and returns
     * MonthlyFormRulesV2 as well.
     */
    private fun get(version: Int): MonthlyFormRules =
        when (version) {
            1 -> MonthlyFormRulesV1()
            2 -> MonthlyFormRulesV2()
            // Unknown versions fall back to the latest known rules
            else -> get(LAST_KNOWN_VERSION)
        }
}
