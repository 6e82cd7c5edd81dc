/*
 * Supplies the welcome rating page to the shared rating presenter: the accueilRating field of
 * UserRatingAccueil that holds the level, the page texts, and the AccueilPageEvents callback fired
 * on each rating change.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingAccueil
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccueilPageEvents

class RatingAccueilPageViewPresenter : BaseRatingMonthlyFormPageViewPresenter<UserRatingAccueil, AccueilPageEvents>() {

    /**
     * Changes the passed object's nested accueilRating in place rather than returning a copy.
     */
    override fun putLevelInData(data: UserRatingAccueil, levelType: MonthlyFormRateLevel) {
        data.accueilRating.level = levelType
    }

    override fun getLevelFromData(data: UserRatingAccueil): MonthlyFormRateLevel {
        return data.accueilRating.level
    }

    /**
     * Runs the base handling before telling every listener through onRatingAccueilSelected.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        getListeners().forEach { it.onRatingAccueilSelected(value) }
    }

    override fun getSubtitleStr(): String = "Conseil en formation, Messages et réunions d'accueil, Lives par le service pédagogique..."

    override fun getTitleStr(): String = "Evaluation de l'accueil"
}
