/*
 * Coaching reason contract: value is a writable, non-null Boolean.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormCoachingReasonAnswer : MonthlyFormAnswer<Boolean> {
    override var value: Boolean
}
