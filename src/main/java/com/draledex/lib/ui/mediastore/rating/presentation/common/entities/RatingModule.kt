package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType

/**
 * What the user entered on the rating pages.
 */
interface RatingModule {
    var mComment: String
    var mSatisfactionLevel: ModuleRateLevelType
    var mDifficultyLevel: ModuleRateLevelType
    var mHoursSpent: Int
    var mMinutesSpent: Int
}
