/*
 * Holds the QT_COACH_REASON_NOTES_ET_EVALUATIONS choice as a non-null Boolean. The default string
 * from the rules is parsed once at construction, and value can be toggled afterwards.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class EvaluationsAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_NOTES_ET_EVALUATIONS

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
