package com.draledex.lib.ui.mediastore.rating.datasource.entities

import com.squareup.moshi.Json

/**
 * Moshi schema for the rating screen's UI settings. Each field's default is used when its key is
 * absent from the payload, so a partial config still yields a complete object with rating enabled
 * and a 20-hour slider maximum.
 */
data class RatingUiConfigSchema(
        @Json(name = "appName")
        val appName : String = "",
        @Json(name = "enabled")
        val enabled : Boolean = true,
        @Json(name = "satisfactionIconsPackIndex")
        val satisfactionIconsPackIndex : Int = 0,
        @Json(name = "difficultyIconsPackIndex")
        val difficultyIconsPackIndex : Int = 0,
        @Json(name = "coloredBackground")
        val coloredBackground : Boolean = true,
        @Json(name = "animateLastPage")
        val animateLastPage : Boolean = false,
        @Json(name = "enableSliderDuration")
        val enableSliderDuration : Boolean = true,
        @Json(name = "maxHoursDurationInHour")
        val maxHoursDurationInHour : Int = 20
)
