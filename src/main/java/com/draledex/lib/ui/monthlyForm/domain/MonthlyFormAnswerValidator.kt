/*
 * Generic check of whether one answer of type T is acceptable.
 */
package com.draledex.lib.ui.monthlyForm.domain

interface MonthlyFormAnswerValidator<T> {
    fun isValid(value: T): Boolean
}
