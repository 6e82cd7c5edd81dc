/*
 * Accepts a rating only when it is a positive Int, so zero or a negative number fails.
 */
package com.draledex.lib.ui.monthlyForm.domain

class RatingAnswersValidator: MonthlyFormAnswerValidator<Any> {
    override fun isValid(value: Any): Boolean {
        // The cast gives the argument the static type Int, so this calls the Int overload rather
        // than itself; a non-Int argument throws ClassCastException.
        return this.isValid(value as Int)
    }

    fun isValid(value: Int): Boolean {
        return value > 0
    }
}
