/*
 * Supplies the course-content rating page to the shared rating presenter: the contenuRating field
 * of UserRatingContenu that holds the level, the page texts, and the ContenuPageEvents callback
 * fired on each rating change.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingContenu
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ContenuPageEvents

class RatingContenuPageViewPresenter : BaseRatingMonthlyFormPageViewPresenter<UserRatingContenu, ContenuPageEvents>() {

    /**
     * Changes the passed object's nested contenuRating in place rather than returning a copy.
     */
    override fun putLevelInData(data: UserRatingContenu, levelType: MonthlyFormRateLevel) {
        data.contenuRating.level = levelType
    }

    override fun getLevelFromData(data: UserRatingContenu): MonthlyFormRateLevel {
        return data.contenuRating.level
    }

    /**
     * Runs the base handling before telling every listener through onRatingContenuSelected.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        getListeners().forEach { it.onRatingContenuSelected(value) }
    }

    override fun getSubtitleStr(): String = "Supports pédagogiques, organisation du programme..."

    override fun getTitleStr(): String = "Evaluation du contenu de formation"
}
