/*
 * Holds the platform-access coaching-reason flag; the rules supply its question id and starting
 * value for this one type.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class PlatformAnswer(monthlyFormRules: MonthlyFormRules) : MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_ACCES_PLATEFORME
    override val id: Int = monthlyFormRules.getQuestionId(type)
    /**
     * Only a default of "true", in any letter case, starts this answer as true; any other text
     * gives false.
     */
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
