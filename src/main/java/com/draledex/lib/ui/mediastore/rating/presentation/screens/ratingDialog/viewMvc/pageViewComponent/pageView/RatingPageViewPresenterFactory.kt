/*
 * Builds the presenter of each rating page from its page type id, using the rating UI config given
 * at construction. The two level pages get an icon pack picked by the config's index, plus the
 * coloured background flag. The duration page gets the slider flag and the hour limit, and the
 * comment page only the background flag. The type count is the number of RatingPageTypes values.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.CommentPageViewPresenter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.DifficultyPageViewPresenter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.DurationPageViewPresenter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.SatisfactionPageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenterFactory
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

/**
 * Maps each RatingPageTypes id to its presenter, set up from the rating UI config.
 */
class RatingPageViewPresenterFactory(
    private val mRatingUiConfig: RatingUiConfig
) : PageViewPresenterFactory<MutableLiveData<Data<RatingModule>>, RatingPageEvents> {

    /**
     * Ids are the enum ordinals.
     */
    enum class RatingPageTypes : PageTypes {
        /**
         * Declaration order sets the ids 0 to 3, so reordering the constants changes which id
         * builds which presenter.
         */
        PT_SATISFACTION,
        PT_DIFFICULTY,
        PT_TIME_SPENT,
        PT_COMMENT;

        override fun getId(): Int = ordinal
    }

    companion object {
        // The GIFs of the four levels of each icon pack, from the lowest level to the highest
        private val SATISFACTION_ICONS_PACKS = listOf(
            listOf(
                R.drawable.gif_rating_satisfaction_level1,
                R.drawable.gif_rating_satisfaction_level2,
                R.drawable.gif_rating_satisfaction_level3,
                R.drawable.gif_rating_satisfaction_level4
            )
        )
        /**
         * Same layout as the satisfaction packs: one pack of four GIFs, lowest level first.
         */
        private val DIFFICULTY_ICONS_PACKS = listOf(
            listOf(
                R.drawable.gif_rating_difficulty_level1,
                R.drawable.gif_rating_difficulty_level2,
                R.drawable.gif_rating_difficulty_level3,
                R.drawable.gif_rating_difficulty_level4
            )
        )
    }

    /**
     * The when yields presenters typed with different page events, so the result is cast unchecked
     * to the common presenter type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createPageViewPresenter(pageTypeId: Int): PageViewPresenter<MutableLiveData<Data<RatingModule>>, RatingPageEvents> {
        // Ids 0 to 3 map to the four page types; any other id throws a RuntimeException naming
        // that id.
        return when (pageTypeId) {
            // An icon pack index outside the list falls back to pack 0. With one pack, index 5 or
            // a negative index both give that pack.
            RatingPageTypes.PT_SATISFACTION.id -> SatisfactionPageViewPresenter(
                SATISFACTION_ICONS_PACKS.getOrElse(mRatingUiConfig.satisfactionIconsPackIndex) { SATISFACTION_ICONS_PACKS[0] },
                mRatingUiConfig.coloredBackground
            )
            RatingPageTypes.PT_DIFFICULTY.id -> DifficultyPageViewPresenter(
                DIFFICULTY_ICONS_PACKS.getOrElse(mRatingUiConfig.difficultyIconsPackIndex) { DIFFICULTY_ICONS_PACKS[0] },
                mRatingUiConfig.coloredBackground
            )
            // The duration page takes the slider flag and the hour limit as they are; the limit
            // defaults to 20.
            RatingPageTypes.PT_TIME_SPENT.id -> DurationPageViewPresenter(
                mRatingUiConfig.useSliderDuration,
                mRatingUiConfig.maxHoursDuration
            )
            RatingPageTypes.PT_COMMENT.id -> CommentPageViewPresenter(mRatingUiConfig.coloredBackground)
            else -> throw RuntimeException("${TAG(this)} - createPageViewPresenter() - Error! Unknown pageType: $pageTypeId")
        } as PageViewPresenter<MutableLiveData<Data<RatingModule>>, RatingPageEvents>
    }

    /**
     * Equals four, so valid ids run from 0 to getTypeCount() - 1.
     */
    override fun getTypeCount(): Int {
        return RatingPageTypes.values().size
    }
}
