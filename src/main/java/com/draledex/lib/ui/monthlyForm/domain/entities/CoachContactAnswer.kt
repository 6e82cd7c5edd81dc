/*
 * Holds the QT_COACH_CONTACT answer as a nullable Boolean, with its id and default read from the
 * rules at construction.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class CoachContactAnswer(monthlyFormRules: MonthlyFormRules) :
    MonthlyFormCoachingAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_CONTACT

    override val id: Int = monthlyFormRules.getQuestionId(type)
    private val defaultValue: Boolean? = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()

    override var value: Boolean? = defaultValue

    /**
     * Matches only the exact lowercase "true" and "false"; any other text, such as "TRUE", gives
     * null. As a member extension it shadows the standard toBoolean, but only inside this class.
     */
    private fun String.toBoolean(): Boolean? {
        return when (this) {
            "false" -> {
                false
            }

            "true" -> {
                true
            }
            else -> {
                null
            }
        }
    }
}
