/*
 * Holds the QT_FORMATEUR rating. The id and the Int default are read from the rules only once, at
 * construction, and value is the only property that can change afterwards.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class FormateurRatingAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormRatingAnswer {
    override val type: QuestionsType = QuestionsType.QT_FORMATEUR

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Int = monthlyFormRules.getQuestionDefaultValue(type).toInt()

    override var value: Int = defaultValue
}
