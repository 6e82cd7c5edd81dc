/*
 * Creates five rating answers from one shared rules object when this group is built.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules

class MonthlyFormRatingAnswers(monthlyFormRules: MonthlyFormRules) {
    /**
     * Initializers run top to bottom, so the accueil answer is built first and the accompagnement
     * answer last.
     */
    val accueilAnswer = AccueilRatingAnswer(monthlyFormRules)
    val contenuAnswer = ContenuRatingAnswer(monthlyFormRules)
    val formateurAnswer = FormateurRatingAnswer(monthlyFormRules)
    val toolsAnswer = ToolsRatingAnswer(monthlyFormRules)
    val accompagnementAnswer = AccompagnementRatingAnswer(monthlyFormRules)
}
