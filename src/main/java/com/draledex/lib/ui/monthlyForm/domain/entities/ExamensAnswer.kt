/*
 * Holds the QT_COACH_REASON_PASSAGE_EXAMENS choice. Unlike CoachContactAnswer it uses the standard
 * toBoolean, so its value is never null and an unrecognised default becomes false.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class ExamensAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_PASSAGE_EXAMENS

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
