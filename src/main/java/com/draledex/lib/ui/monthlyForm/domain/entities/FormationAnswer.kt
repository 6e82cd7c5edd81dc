/*
 * Holds the QT_COACH_REASON_PLANNING_FORMATION choice, taking its id and a Boolean default from
 * the rules when built. The default is kept privately, and value starts equal to it.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class FormationAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_PLANNING_FORMATION

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
