package com.draledex.lib.ui.mediastore.rating.domain.entities

/**
 * One user's rating of one resource version. Levels run from 0 (not rated) to 4; the duration is
 * in minutes.
 */
data class DomainUserRating(
    val promotionId: Int = 0,
    val resourceVersionId: Int = 0,
    val satisfaction: Int = 0,
    val difficulty: Int = 0,
    val duration: Int = 0,
    val comment: String = ""
)
