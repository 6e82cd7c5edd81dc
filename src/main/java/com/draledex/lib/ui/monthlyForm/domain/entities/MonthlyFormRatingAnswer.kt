/*
 * Rating answer contract that narrows value to a writable, non-null Int.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormRatingAnswer : MonthlyFormAnswer<Int> {
    override var value: Int
}
