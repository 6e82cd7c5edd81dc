/*
 * Holds the tools rating as an Int; the rules supply its question id and the default text for its
 * starting value.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class ToolsRatingAnswer(monthlyFormRules: MonthlyFormRules) : MonthlyFormRatingAnswer {
    override val type: QuestionsType = QuestionsType.QT_TOOLS
    override val id: Int = monthlyFormRules.getQuestionId(type)
    /**
     * toInt turns "4" into 4; text that is not an integer, such as "four", throws
     * NumberFormatException while this object is built.
     */
    private val defaultValue = monthlyFormRules.getQuestionDefaultValue(type).toInt()
    override var value: Int = defaultValue
}
