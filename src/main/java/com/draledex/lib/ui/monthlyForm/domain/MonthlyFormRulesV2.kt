/*
 * Supplies the form layout: a fixed order of fifteen question types, plus a numeric id and a
 * default value for each type, all read from a MonthlyFormConfigV2 created once in init. The
 * question list and both maps are computed getters, so every access rebuilds them from the config,
 * and no two callers share or mutate a common instance. Ids stay as Int, while defaults are turned
 * into strings; the answer classes in this package parse the defaults they get from
 * MonthlyFormRules back into Int or Boolean.
 */
package com.draledex.lib.ui.monthlyForm.domain

class MonthlyFormRulesV2 :
    BaseMonthlyFormRules() {

    /**
     * Has no initializer and is assigned only in the init block below, never again. Every getter
     * reads it on each access, so all ids and defaults they report come from this one config
     * instance.
     */
    override val mMonthlyFormConfig: MonthlyFormConfigV2

    // A new list is built on every access
    override val mQuestionList: List<QuestionsType>
        get() = listOf(
            QuestionsType.QT_ACCUEIL,
            QuestionsType.QT_FORMATEUR,
            QuestionsType.QT_CONTENU,
            QuestionsType.QT_TOOLS,
            QuestionsType.QT_ACCOMPAGNEMENT,
            QuestionsType.QT_COACH_CONTACT,
            QuestionsType.QT_COACH_REASON_ACCES_PLATEFORME,
            QuestionsType.QT_COACH_REASON_SUPPORT_DE_COURS,
            QuestionsType.QT_COACH_REASON_SUIVI_EXP_FOURNITURES,
            QuestionsType.QT_COACH_REASON_PLANNING_FORMATION,
            QuestionsType.QT_COACH_REASON_NOTES_ET_EVALUATIONS,
            QuestionsType.QT_COACH_REASON_PASSAGE_EXAMENS,
            QuestionsType.QT_COACH_REASON_SUIVI_ADMINISTRATIF,
            QuestionsType.QT_COACH_REASON_BILAN_PEDAGOGIQUE,
            QuestionsType.QT_COMMENTS
        )

    /**
     * Kotlin runs init blocks in declaration order after the superclass constructor has finished,
     * and this block is the only place the config is assigned.
     */
    init {
        mMonthlyFormConfig = MonthlyFormConfigV2()
    }

    /**
     * Holds one entry for each of the fifteen QuestionsType values, matching mQuestionList, so a
     * type added to the enum without a put here has no id. The getter builds a new HashMap on
     * every read, so any change a caller makes to the result is gone on the next read. A second
     * put for the same key would simply overwrite the earlier id.
     */
    override val questionsIdMap: HashMap<QuestionsType, Int> get() {
        val map = HashMap<QuestionsType, Int>()
        map.put(QuestionsType.QT_ACCUEIL, mMonthlyFormConfig.MF_QUESTION_ID_ACCUEIL)
        map.put(QuestionsType.QT_FORMATEUR, mMonthlyFormConfig.MF_QUESTION_ID_FORMATEUR)
        map.put(QuestionsType.QT_CONTENU, mMonthlyFormConfig.MF_QUESTION_ID_CONTENU)
        map.put(QuestionsType.QT_TOOLS, mMonthlyFormConfig.MF_QUESTION_ID_TOOLS)
        map.put(QuestionsType.QT_ACCOMPAGNEMENT, mMonthlyFormConfig.MF_QUESTION_ID_ACCOMPAGNEMENT)
        map.put(
            QuestionsType.QT_COACH_CONTACT,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_CONTACT
        )
        map.put(
            QuestionsType.QT_COACH_REASON_ACCES_PLATEFORME,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_ACCES_PLATEFORME
        )
        map.put(
            QuestionsType.QT_COACH_REASON_SUPPORT_DE_COURS,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_SUPPORT_DE_COURS
        )
        map.put(
            QuestionsType.QT_COACH_REASON_SUIVI_EXP_FOURNITURES,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_SUIVI_EXP_FOURNITURES
        )
        map.put(
            QuestionsType.QT_COACH_REASON_PLANNING_FORMATION,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_PLANNING_FORMATION
        )
        map.put(
            QuestionsType.QT_COACH_REASON_NOTES_ET_EVALUATIONS,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_NOTES_ET_EVALUATIONS
        )
        map.put(
            QuestionsType.QT_COACH_REASON_PASSAGE_EXAMENS,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_PASSAGE_EXAMENS
        )
        map.put(
            QuestionsType.QT_COACH_REASON_SUIVI_ADMINISTRATIF,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_SUIVI_ADMINISTRATIF
        )
        map.put(
            QuestionsType.QT_COACH_REASON_BILAN_PEDAGOGIQUE,
            mMonthlyFormConfig.MF_QUESTION_ID_COACH_REASON_BILAN_PEDAGOGIQUE
        )
        map.put(QuestionsType.QT_COMMENTS, mMonthlyFormConfig.MF_QUESTION_ID_COMMENTS)

        return map
    }

    /**
     * Converts each config default to text with toString, so a numeric default of 3 is stored as
     * "3". Rating answers read their default back with toInt, and a non-numeric string there
     * throws NumberFormatException when the answer is constructed. Coaching-reason answers use
     * toBoolean, which gives true only for "true" in any letter case and false for any other text.
     */
    override val questionsDefaultValueMap: HashMap<QuestionsType, String> get() {
        val map = HashMap<QuestionsType, String>()
        map.put(
            QuestionsType.QT_ACCUEIL,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_ACCUEIL.toString()
        )
        map.put(
            QuestionsType.QT_FORMATEUR,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_FORMATEUR.toString()
        )
        map.put(
            QuestionsType.QT_CONTENU,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_CONTENU.toString()
        )
        map.put(
            QuestionsType.QT_TOOLS,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_TOOLS.toString()
        )
        map.put(
            QuestionsType.QT_ACCOMPAGNEMENT,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_ACCOMPAGNEMENT.toString()
        )
        map.put(
            QuestionsType.QT_COACH_CONTACT,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_CONTACT.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_ACCES_PLATEFORME, mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_ACCES_PLATEFORME.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_SUPPORT_DE_COURS,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_SUPPORT_DE_COURS.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_SUIVI_EXP_FOURNITURES, mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_SUIVI_EXP_FOURNITURES.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_PLANNING_FORMATION, mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_PLANNING_FORMATION.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_NOTES_ET_EVALUATIONS,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_NOTES_ET_EVALUATIONS.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_PASSAGE_EXAMENS, mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_PASSAGE_EXAMENS.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_SUIVI_ADMINISTRATIF, mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_SUIVI_ADMINISTRATIF.toString()
        )
        map.put(
            QuestionsType.QT_COACH_REASON_BILAN_PEDAGOGIQUE, mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COACH_REASON_BILAN_PEDAGOGIQUE.toString()
        )
        // Is put without toString, so for this to compile against HashMap<QuestionsType, String>
        // the config value must already be a String.
        map.put(
            QuestionsType.QT_COMMENTS,
            mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_COMMENTS
        )

        return map
    }
}
