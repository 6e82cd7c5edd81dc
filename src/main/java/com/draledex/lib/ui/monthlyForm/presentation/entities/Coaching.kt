/*
 * Groups one CoachContact with its list of CoachContactReason entries; both references stay fixed.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class Coaching(
    val coachContact: CoachContact,
    val reasons: List<CoachContactReason>
)
