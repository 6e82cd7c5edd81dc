/*
 * Holds the administrative-follow-up coaching-reason flag, whose id and starting value are looked
 * up in the rules by type.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class SuiviAdminitratifAnswer(monthlyFormRules: MonthlyFormRules) : MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_SUIVI_ADMINISTRATIF
    override val id: Int = monthlyFormRules.getQuestionId(type)
    /**
     * toBoolean means a default such as "TRUE" gives true, while "yes" or "1" gives false.
     */
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
