/*
 * Pairs an id with a MonthlyFormRateLevel that can change in place.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class AccueilRating(
    val id: Int,
    var level: MonthlyFormRateLevel
)
