package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities

/**
 * The rating the server kept for the user, and the resource's new average (NaN when none).
 */
data class GlobalRatingModule(
    val mUserRating: Int,
    val mAverageRating: Float
)
