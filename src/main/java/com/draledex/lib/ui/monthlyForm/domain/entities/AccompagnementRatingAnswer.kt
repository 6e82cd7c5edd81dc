/*
 * Holds the QT_ACCOMPAGNEMENT rating, with its id and Int default fetched from the rules during
 * construction. type is declared first because initializers run top to bottom and both lookups
 * read it.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class AccompagnementRatingAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormRatingAnswer {
    override val type: QuestionsType = QuestionsType.QT_ACCOMPAGNEMENT

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Int = monthlyFormRules.getQuestionDefaultValue(type).toInt()

    override var value: Int = defaultValue
}
