/*
 * Common shape for answers, with id, type and value; subinterfaces redeclare value as var.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

interface MonthlyFormAnswer<out ValueType> {
    val id: Int
    val type: QuestionsType
    val value: ValueType
}
