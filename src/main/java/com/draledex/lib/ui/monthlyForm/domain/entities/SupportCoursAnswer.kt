/*
 * Holds the course-material coaching-reason flag; the rules give its question id and the text
 * parsed into its starting value.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType

class SupportCoursAnswer(monthlyFormRules: MonthlyFormRules) : MonthlyFormCoachingReasonAnswer {
    override val type: QuestionsType = QuestionsType.QT_COACH_REASON_SUPPORT_DE_COURS
    override val id: Int = monthlyFormRules.getQuestionId(type)
    /**
     * Parsed from text with toBoolean, so only "true" in any case starts this flag as true.
     */
    private val defaultValue: Boolean = monthlyFormRules.getQuestionDefaultValue(type).toBoolean()
    override var value: Boolean = defaultValue
}
