/*
 * Version 1 rules: binds the base to MonthlyFormConfigV1, lists five questions in order, and maps
 * each one to ids 1 to 5 and the default "-1".
 */
package com.draledex.lib.ui.monthlyForm.domain

class MonthlyFormRulesV1: BaseMonthlyFormRules() {

    /**
     * Set in this class's constructor after the base constructor runs, which is why the base reads
     * the maps lazily.
     */
    override val mMonthlyFormConfig = MonthlyFormConfigV1()

    /**
     * Built anew on each read; the base questions property then copies it again.
     */
    override val mQuestionList: List<QuestionsType>
        get() = listOf(
                QuestionsType.QT_ACCUEIL,
                QuestionsType.QT_FORMATEUR,
                QuestionsType.QT_CONTENU,
                QuestionsType.QT_TOOLS,
                QuestionsType.QT_ACCOMPAGNEMENT
        )

    override val questionsIdMap: HashMap<QuestionsType, Int>
        get() {
            // A new map on each read, but the base's lazy delegate reads it only once per
            // instance.
            return HashMap<QuestionsType, Int>().also {
                it[QuestionsType.QT_ACCUEIL] = mMonthlyFormConfig.MF_QUESTION_ID_ACCUEIL
                it[QuestionsType.QT_FORMATEUR] = mMonthlyFormConfig.MF_QUESTION_ID_FORMATEUR
                it[QuestionsType.QT_CONTENU] = mMonthlyFormConfig.MF_QUESTION_ID_CONTENU
                it[QuestionsType.QT_TOOLS] = mMonthlyFormConfig.MF_QUESTION_ID_TOOLS
                it[QuestionsType.QT_ACCOMPAGNEMENT] = mMonthlyFormConfig.MF_QUESTION_ID_ACCOMPAGNEMENT
            }
        }

    override val questionsDefaultValueMap: HashMap<QuestionsType, String>
        get() {
            return HashMap<QuestionsType, String>().also {
                // toString turns -1 into "-1", so getQuestionDefaultValue(QT_ACCUEIL) returns
                // "-1"; a type missing from this map gets "" from the base.
                it[QuestionsType.QT_ACCUEIL] = mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_ACCUEIL.toString()
                it[QuestionsType.QT_FORMATEUR] = mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_FORMATEUR.toString()
                it[QuestionsType.QT_CONTENU] = mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_CONTENU.toString()
                it[QuestionsType.QT_TOOLS] = mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_TOOLS.toString()
                it[QuestionsType.QT_ACCOMPAGNEMENT] = mMonthlyFormConfig.MF_QUESTION_DEFAULT_VALUE_ACCOMPAGNEMENT.toString()
            }
        }
}
