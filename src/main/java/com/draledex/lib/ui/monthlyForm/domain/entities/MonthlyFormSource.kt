/*
 * Gives the OS name and app code version stored in MonthlyForm.sourceInfo.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormSource {
    val osName: String
    val appCodeVersion: String
}
