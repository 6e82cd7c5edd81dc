/*
 * Holds one coaching-reason yes/no answer; its question id and starting value come from the given
 * rules for its fixed question type.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class FournituresAnswer(monthlyFormRules: MonthlyFormRules) : MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_SUIVI_EXP_FOURNITURES
    override val id: Int = monthlyFormRules.getQuestionId(type)
    /**
     * String.toBoolean gives true only for "true", ignoring case, so any other default text starts
     * the answer as false.
     */
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
