/*
 * Version 2 configuration: inherits the five V1 questions and their defaults, sets version 2, and
 * adds ten questions numbered 6 to 15.
 */
package com.draledex.lib.ui.monthlyForm.domain

class MonthlyFormConfigV2 : MonthlyFormConfigV1() {

    override val MONTHLY_FORM_VERSION = 2
    /**
     * Ids continue from V1's last id 5, so no two questions share an id.
     */
    val MF_QUESTION_ID_COACH_CONTACT = 6
    val MF_QUESTION_ID_COACH_REASON_ACCES_PLATEFORME = 7
    val MF_QUESTION_ID_COACH_REASON_SUPPORT_DE_COURS = 8
    val MF_QUESTION_ID_COACH_REASON_SUIVI_EXP_FOURNITURES = 9
    val MF_QUESTION_ID_COACH_REASON_PLANNING_FORMATION = 10
    val MF_QUESTION_ID_COACH_REASON_NOTES_ET_EVALUATIONS = 11
    val MF_QUESTION_ID_COACH_REASON_PASSAGE_EXAMENS = 12
    val MF_QUESTION_ID_COACH_REASON_SUIVI_ADMINISTRATIF = 13
    val MF_QUESTION_ID_COACH_REASON_BILAN_PEDAGOGIQUE = 14
    val MF_QUESTION_ID_COMMENTS = 15

    /**
     * Defaults mix types, String here and Boolean below, so a rules class must convert them to the
     * String that getQuestionDefaultValue returns.
     */
    val MF_QUESTION_DEFAULT_VALUE_COACH_CONTACT = ""
    /**
     * Readable from outside but assignable only within this class; each starts as false.
     */
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_ACCES_PLATEFORME = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_SUPPORT_DE_COURS = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_SUIVI_EXP_FOURNITURES = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_PLANNING_FORMATION = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_NOTES_ET_EVALUATIONS = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_PASSAGE_EXAMENS = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_SUIVI_ADMINISTRATIF = false
        private set
    var MF_QUESTION_DEFAULT_VALUE_COACH_REASON_BILAN_PEDAGOGIQUE = false
        private set
    val MF_QUESTION_DEFAULT_VALUE_COMMENTS = ""
}
