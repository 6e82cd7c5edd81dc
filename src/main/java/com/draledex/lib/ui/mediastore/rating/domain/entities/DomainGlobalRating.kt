/*
 * Holds a user rating, an average rating and a rating count, all defaulting to zero.
 */
package com.draledex.lib.ui.mediastore.rating.domain.entities

data class DomainGlobalRating(
    val mUserRating: Int = 0,
    val mAverageRating: Float = 0.0f,
    val mRatingCount: Int = 0
)
