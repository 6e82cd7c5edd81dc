/*
 * Holds the free-text comment answer, whose id and starting text come from the rules for
 * QT_COMMENTS.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class MonthlyFormCommentAnswer(monthlyFormRules: MonthlyFormRules) : MonthlyFormAnswer<String> {
    /**
     * type must be set before id and defaultValue, because their initializers read it.
     */
    override val type: QuestionsType = QuestionsType.QT_COMMENTS
    override val id: Int = monthlyFormRules.getQuestionId(type)
    /**
     * The default text is used as is, with no parsing.
     */
    private val defaultValue = monthlyFormRules.getQuestionDefaultValue(type)
    override var value: String = defaultValue
}
