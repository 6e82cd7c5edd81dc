package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import android.os.Parcelable

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType

import kotlinx.parcelize.Parcelize

/**
 * The user's rating of a resource, handed from the request sheet to the rating dialog.
 */
@Parcelize
data class UserRatingModule(
    override var mComment: String = "",
    override var mSatisfactionLevel: ModuleRateLevelType = ModuleRateLevelType.MRT_NONE,
    override var mDifficultyLevel: ModuleRateLevelType = ModuleRateLevelType.MRT_NONE,
    override var mHoursSpent: Int = 0,
    override var mMinutesSpent: Int = 0
) : RatingModule, Parcelable
