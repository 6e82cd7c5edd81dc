/*
 * Coaching answer whose writable value is a nullable Boolean, unlike reason answers.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormCoachingAnswer : MonthlyFormAnswer<Boolean?> {
    override var value: Boolean?
}
