/*
 * Creates nine answer objects at construction, all from one shared rules object, so each can look
 * up its own question id and starting value.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules

class MonthlyFormCoachingAnswers(monthlyFormRules: MonthlyFormRules) {
    /**
     * Kotlin runs these initializers in declaration order, so rules lookups run from
     * coachContactAnswer down to bilanPedagogiqueAnswer.
     */
    val coachContactAnswer = CoachContactAnswer(monthlyFormRules)
    val platformAnswer = PlatformAnswer(monthlyFormRules)
    val supportCoursAnswer = SupportCoursAnswer(monthlyFormRules)
    val fournituresAnswer = FournituresAnswer(monthlyFormRules)
    val formationAnswer = FormationAnswer(monthlyFormRules)
    val evaluationsAnswer = EvaluationsAnswer(monthlyFormRules)
    val examensAnswer = ExamensAnswer(monthlyFormRules)
    val suiviAdminitratifAnswer = SuiviAdminitratifAnswer(monthlyFormRules)
    val bilanPedagogiqueAnswer = BilanPedagogiqueAnswer(monthlyFormRules)
}
