/*
 * Holds the QT_COACH_REASON_BILAN_PEDAGOGIQUE choice. Kotlin's String.toBoolean gives true only
 * for "true" in any letter case, so any other default text starts the value as false.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class BilanPedagogiqueAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_BILAN_PEDAGOGIQUE

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
