/*
 * Builds the whole answer set at once. The same rules object goes to the rating, coaching and
 * comment groups, so each answer can read its own id and default.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules

class MonthlyFormAnswers(monthlyFormRules: MonthlyFormRules) {
    val ratingAnswers = MonthlyFormRatingAnswers(monthlyFormRules)
    val coachingAnswers = MonthlyFormCoachingAnswers(monthlyFormRules)
    val commentAnswer = MonthlyFormCommentAnswer(monthlyFormRules)
}
