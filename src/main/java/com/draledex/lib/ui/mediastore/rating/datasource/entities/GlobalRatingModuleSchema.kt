/*
 * Moshi schema for global rating data. The getters turn null fields into the sentinels -1 or NaN.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.entities

import com.squareup.moshi.Json

/**
 * GlobalRating Module Schema, as modeled in the API.
 * */
data class GlobalRatingModuleSchema
(
        @Json(name = "userRating")
        private val userRating : Int? = -1,

        @field:Json(name = "average")
        private val averageRating : Float? = Float.NaN,

        @field:Json(name = "count")
        private val ratingCount : Int? = -1

    ){
    // An explicit JSON null replaces the constructor default, so the getter reapplies the same
    // sentinel.
    val mUserRating: Int
        get() = userRating ?: -1

    val mAverageRating: Float
        get() = averageRating ?: Float.NaN

    val mRatingCount: Int
        get() = ratingCount ?: -1
}
