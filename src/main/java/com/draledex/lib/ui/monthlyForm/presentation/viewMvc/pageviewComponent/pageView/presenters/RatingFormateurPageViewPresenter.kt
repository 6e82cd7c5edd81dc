/*
 * Supplies the trainer rating page to the shared rating presenter: the formateurRating field of
 * UserRatingFormateur that holds the level, the page texts, and the FormateurPageEvents callback
 * fired on each rating change.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingFormateur
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.FormateurPageEvents

class RatingFormateurPageViewPresenter : BaseRatingMonthlyFormPageViewPresenter<UserRatingFormateur, FormateurPageEvents>() {

    /**
     * Changes the passed object's nested formateurRating in place rather than returning a copy.
     */
    override fun putLevelInData(data: UserRatingFormateur, levelType: MonthlyFormRateLevel) {
        data.formateurRating.level = levelType
    }

    override fun getLevelFromData(data: UserRatingFormateur): MonthlyFormRateLevel {
        return data.formateurRating.level
    }

    /**
     * Runs the base handling before telling every listener through onRatingFormateurSelected.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        getListeners().forEach { it.onRatingFormateurSelected(value) }
    }

    override fun getSubtitleStr(): String = "Réponses dans les forums, expertise sur les sujets..."

    override fun getTitleStr(): String = "Evaluation des prestations des formateurs"
}
