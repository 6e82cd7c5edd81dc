/*
 * Base for versioned form rules: subclasses give a config, a question list and id and default
 * maps, and this class answers the MonthlyFormRules lookups from them.
 */
package com.draledex.lib.ui.monthlyForm.domain

abstract class BaseMonthlyFormRules : MonthlyFormRules {

    /**
     * Lazy, so the subclass map is first read on lookup, after subclass fields are set, and then
     * cached.
     */
    private val mQuestionsIdMap: HashMap<QuestionsType, Int> by lazy {
        questionsIdMap
    }

    private val mQuestionsDefaultValueMap: HashMap<QuestionsType, String> by lazy {
        questionsDefaultValueMap
    }

    abstract val mMonthlyFormConfig: MonthlyFormConfig
    abstract val questionsIdMap: HashMap<QuestionsType, Int>
    abstract val questionsDefaultValueMap: HashMap<QuestionsType, String>
    abstract val mQuestionList: List<QuestionsType>

    override val formId: Int
        get() = mMonthlyFormConfig.MONTHLY_FORM_ID

    override val formVersion: Int
        get() = mMonthlyFormConfig.MONTHLY_FORM_VERSION

    override val questions: List<QuestionsType>
        get() = mQuestionList.let{
            // A fresh copy on each call, so callers cannot change the rules' own list.
            ArrayList(it)
        }

    override fun getQuestionId(questionType: QuestionsType): Int {
        return mQuestionsIdMap[questionType] ?: -1
    }

    override fun getQuestionDefaultValue(questionType: QuestionsType): String {
        return mQuestionsDefaultValueMap[questionType] ?: ""
    }
}
