/*
 * Pairs a tools rating id with a mutable satisfaction level.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class ToolsRating(
    val id: Int,
    var level: MonthlyFormRateLevel
)
