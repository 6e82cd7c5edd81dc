/*
 * Converts rating data between the domain layer and the rating dialog. It maps a user rating to
 * and from the dialog's entry model, the global rating to the dialog's result, and the UI config
 * to its parcelable form.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities.GlobalRatingModule

/**
 * Maps the rating domain entities to the presentation entities and back. Rating levels travel
 * as the ModuleRateLevelType ordinal (0 = not rated), durations as minutes.
 */
class RatingMapper {

    /**
     * Each level is sent as its ordinal, so MRT_NONE gives 0. The time spent is flattened to
     * minutes, e.g. 2 h 15 min gives 2 * 60 + 15 = 135.
     */
    fun transform(promotionId: Int, resourceVersionId: Int, rating: UserRatingModule): DomainUserRating {
        return DomainUserRating(
            promotionId,
            resourceVersionId,
            rating.mSatisfactionLevel.ordinal,
            rating.mDifficultyLevel.ordinal,
            rating.mHoursSpent * 60 + rating.mMinutesSpent,
            rating.mComment
        )
    }

    fun transform(globalRating: DomainGlobalRating): GlobalRatingModule {
        return GlobalRatingModule(globalRating.mUserRating, globalRating.mAverageRating)
    }

    /**
     * Splits the minutes back into hours and minutes with integer division and remainder, e.g. 135
     * gives 2 h and 15 min. DialogRatingHelper turns the level ints back into ModuleRateLevelType.
     */
    fun transform(rating: DomainUserRating): UserRatingModule {
        return UserRatingModule(
            rating.comment,
            DialogRatingHelper.getModuleRateTypeFromInt(rating.satisfaction),
            DialogRatingHelper.getModuleRateTypeFromInt(rating.difficulty),
            rating.duration / 60,
            rating.duration % 60
        )
    }

    fun transform(config: DomainRatingUiConfig): RatingUiConfig {
        return RatingUiConfig(
            config.satisfactionIconsPackIndex,
            config.difficultyIconsPackIndex,
            config.coloredBackground,
            config.enableSliderDuration,
            config.maxHoursDurationInHour
        )
    }
}
