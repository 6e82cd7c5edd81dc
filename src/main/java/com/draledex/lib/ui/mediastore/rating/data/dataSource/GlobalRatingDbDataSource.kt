package com.draledex.lib.ui.mediastore.rating.data.dataSource

/**
 * Stores the rating of a resource locally.
 */
interface GlobalRatingDbDataSource {
    fun persist(userRating: Int, averageRating: String)
}
