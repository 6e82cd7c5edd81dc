package com.draledex.lib.ui.mediastore.rating.datasource.entities

/**
 * A user's rating of a resource version, as modeled in the API: the body of the last-rating
 * answer and of the rating post. A key missing from an answer reads as null, i.e. not rated.
 */
data class UserRatingSchema(
    val promotionId: Int? = null,
    val resourceVersionId: Int? = null,
    val satisfaction: Int? = null,
    val difficulty: Int? = null,
    val duration: Int? = null,
    val comment: String? = null
)
