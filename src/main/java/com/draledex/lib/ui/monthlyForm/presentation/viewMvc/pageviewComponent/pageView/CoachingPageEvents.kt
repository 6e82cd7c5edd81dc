/*
 * Callbacks for the coaching page: a nullable coach-contact toggle and the complete list of chosen
 * contact reasons.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormCoachContactReason

interface CoachingPageEvents : MonthlyFormPageEvents {
    fun onContactCoachEnabled(enabled: Boolean?)
    fun onCoachReasonsChanged(coachReasons: List<MonthlyFormCoachContactReason>)
}
