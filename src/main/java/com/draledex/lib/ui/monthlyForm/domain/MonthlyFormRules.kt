/*
 * Contract each form version meets: form id, version, ordered questions, and a per-question id and
 * default.
 */
package com.draledex.lib.ui.monthlyForm.domain

interface MonthlyFormRules {

    fun getQuestionId(questionType: QuestionsType): Int
    fun getQuestionDefaultValue(questionType: QuestionsType): String
    val formId: Int
    val formVersion: Int
    val questions: List<QuestionsType>
}
