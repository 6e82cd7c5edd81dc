/*
 * Holds the QT_CONTENU rating. Its id is fixed at construction, while value starts at the rules'
 * default parsed as an Int and can be changed later.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class ContenuRatingAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormRatingAnswer {
    override val type: QuestionsType = QuestionsType.QT_CONTENU

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Int = monthlyFormRules.getQuestionDefaultValue(type).toInt()

    override var value: Int = defaultValue
}
