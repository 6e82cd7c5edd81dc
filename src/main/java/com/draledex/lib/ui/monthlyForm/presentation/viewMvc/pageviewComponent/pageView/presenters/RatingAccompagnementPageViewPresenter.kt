/*
 * Supplies the support-during-training rating page to the shared rating presenter: the field of
 * UserRatingAccompagnement that holds the level, the page's title and subtitle, and the
 * AccompagnementPageEvents callback fired when the rating changes.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingAccompagnement
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccompagnementPageEvents

class RatingAccompagnementPageViewPresenter : BaseRatingMonthlyFormPageViewPresenter<UserRatingAccompagnement, AccompagnementPageEvents>() {

    /**
     * Writes in place to the nested accompagnementRating, so the caller's object carries the new
     * level.
     */
    override fun putLevelInData(data: UserRatingAccompagnement, levelType: MonthlyFormRateLevel) {
        data.accompagnementRating.level = levelType
    }

    override fun getLevelFromData(data: UserRatingAccompagnement): MonthlyFormRateLevel {
        return data.accompagnementRating.level
    }

    /**
     * The base handling runs first, then each listener gets the same raw value.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        getListeners().forEach { it.onRatingAccompagnementSelected(value) }
    }

    override fun getSubtitleStr(): String = "Accompagnement pédagogique..."

    override fun getTitleStr(): String = "Evaluation de l'accompagnement durant la formation"
}
