/*
 * Pairs an id and a fixed reason type with a mutable checked flag.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class CoachContactReason(
    val id: Int,
    val type: MonthlyFormCoachContactReason,
    var isChecked: Boolean
)
