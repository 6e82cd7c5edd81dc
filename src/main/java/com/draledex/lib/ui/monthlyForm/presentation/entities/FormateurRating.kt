/*
 * Pairs a trainer rating id with a mutable satisfaction level.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class FormateurRating(
    val id: Int,
    var level: MonthlyFormRateLevel
)
