/*
 * Gives the shared level-rating presenter its difficulty-specific parts: an animated difficulty
 * view built from the given icon ids, the page title, four level texts, and reading and writing of
 * mDifficultyLevel on the RatingModule. The presenter also listens to that view. A chosen index
 * first goes through the base class's onLevelSelected and is then passed unchanged to this
 * presenter's own listeners.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DifficultyPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.BaseRatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty.AnimDifficultyRatingPageViewMvc
import com.studilib.R

class DifficultyPageViewPresenter(
    private val mIconResourceIds: List<Int>,
    coloredBackground: Boolean
) : BaseLevelRatingPageViewPresenter<DifficultyPageEvents>(coloredBackground), DifficultyPageEvents {

    override fun createViewMvc(inflater: LayoutInflater, container: ViewGroup): BaseRatingPageViewMvc<DifficultyPageEvents> =
        AnimDifficultyRatingPageViewMvc(inflater, container, mIconResourceIds)

    override fun getTitleId(): Int = R.string.page_rating_difficulty_title

    /**
     * The texts are in resource order, level1 to level4, so the base class always gets exactly
     * four of them.
     */
    override fun getLevelTextIds(): List<Int> = listOf(
        R.string.page_rating_difficulty_level1,
        R.string.page_rating_difficulty_level2,
        R.string.page_rating_difficulty_level3,
        R.string.page_rating_difficulty_level4
    )

    override fun getLevel(rating: RatingModule): ModuleRateLevelType = rating.mDifficultyLevel

    override fun putLevel(rating: RatingModule, level: ModuleRateLevelType) {
        rating.mDifficultyLevel = level
    }

    override fun onRatingDifficultySelected(index: Int) {
        // The base class handles the index first, so whatever onLevelSelected updates is already
        // done before any listener hears of it.
        onLevelSelected(index)
        getListeners().forEach { it.onRatingDifficultySelected(index) }
    }
}
