/*
 * Gives the shared level-rating presenter its satisfaction-specific parts: an animated
 * satisfaction view built from the given icon ids, the page title, four level texts, and reading
 * and writing of mSatisfactionLevel on the RatingModule. Because the presenter also listens to its
 * own view, a chosen index first goes through the base class's onLevelSelected and is then passed
 * unchanged to this presenter's listeners.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.SatisfactionPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.BaseRatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction.AnimSatisfactionRatingPageViewMvc
import com.studilib.R

class SatisfactionPageViewPresenter(
    private val mIconResourceIds: List<Int>,
    coloredBackground: Boolean
) : BaseLevelRatingPageViewPresenter<SatisfactionPageEvents>(coloredBackground), SatisfactionPageEvents {

    override fun createViewMvc(inflater: LayoutInflater, container: ViewGroup): BaseRatingPageViewMvc<SatisfactionPageEvents> =
        AnimSatisfactionRatingPageViewMvc(inflater, container, mIconResourceIds)

    override fun getTitleId(): Int = R.string.page_rating_satisfaction_title

    /**
     * The texts are in resource order, level1 to level4, which gives the base class four texts as
     * on the difficulty page.
     */
    override fun getLevelTextIds(): List<Int> = listOf(
        R.string.page_rating_satisfaction_level1,
        R.string.page_rating_satisfaction_level2,
        R.string.page_rating_satisfaction_level3,
        R.string.page_rating_satisfaction_level4
    )

    override fun getLevel(rating: RatingModule): ModuleRateLevelType = rating.mSatisfactionLevel

    override fun putLevel(rating: RatingModule, level: ModuleRateLevelType) {
        rating.mSatisfactionLevel = level
    }

    override fun onRatingSatisfactionSelected(index: Int) {
        // The base class handles the index first, then each listener gets the same index.
        onLevelSelected(index)
        getListeners().forEach { it.onRatingSatisfactionSelected(index) }
    }
}
