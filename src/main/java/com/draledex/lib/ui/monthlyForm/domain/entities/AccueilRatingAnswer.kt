/*
 * Holds the QT_ACCUEIL rating. Its default string is parsed with toInt during construction, so a
 * non-integer default throws NumberFormatException; value starts at that default but stays
 * writable.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class AccueilRatingAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormRatingAnswer {
    override val type: QuestionsType = QuestionsType.QT_ACCUEIL

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Int = monthlyFormRules.getQuestionDefaultValue(type).toInt()

    override var value: Int = defaultValue
}
