/*
 * Supplies the learning-tools rating page to the shared rating presenter: the toolsRating field of
 * UserRatingTools that holds the level, the page texts, and the ToolsPageEvents callback fired on
 * each rating change.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingTools
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ToolsPageEvents

class RatingToolsPageViewPresenter : BaseRatingMonthlyFormPageViewPresenter<UserRatingTools, ToolsPageEvents>() {

    /**
     * Changes the passed object's nested toolsRating in place rather than returning a copy.
     */
    override fun putLevelInData(data: UserRatingTools, levelType: MonthlyFormRateLevel) {
        data.toolsRating.level = levelType
    }

    override fun getLevelFromData(data: UserRatingTools): MonthlyFormRateLevel {
        return data.toolsRating.level
    }

    /**
     * Runs the base handling before telling every listener through onRatingToolsSelected.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        getListeners().forEach { it.onRatingToolsSelected(value) }
    }

    override fun getSubtitleStr(): String = "Plateforme et application, salles de cours virtuelles..."

    override fun getTitleStr(): String = "Evaluation des moyens matériels mis à disposition"
}
