/*
 * Version 1 form configuration: version 1, five question ids numbered 1 to 5, each with an Int
 * default of -1.
 */
package com.draledex.lib.ui.monthlyForm.domain

open class MonthlyFormConfigV1 : MonthlyFormConfig() {

    override val MONTHLY_FORM_VERSION = 1
    val MF_QUESTION_ID_ACCUEIL = 1
    val MF_QUESTION_ID_FORMATEUR = 2
    val MF_QUESTION_ID_CONTENU = 3
    val MF_QUESTION_ID_TOOLS = 4
    val MF_QUESTION_ID_ACCOMPAGNEMENT = 5

    /**
     * MonthlyFormRulesV1 turns each of these defaults into the string "-1".
     */
    val MF_QUESTION_DEFAULT_VALUE_ACCUEIL = -1
    val MF_QUESTION_DEFAULT_VALUE_FORMATEUR = -1
    val MF_QUESTION_DEFAULT_VALUE_CONTENU = -1
    val MF_QUESTION_DEFAULT_VALUE_TOOLS = -1
    val MF_QUESTION_DEFAULT_VALUE_ACCOMPAGNEMENT = -1
}
