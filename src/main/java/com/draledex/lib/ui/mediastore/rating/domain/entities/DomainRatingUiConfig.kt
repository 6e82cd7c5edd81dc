package com.draledex.lib.ui.mediastore.rating.domain.entities

/**
 * How the rating screens look and whether rating is offered at all.
 */
data class DomainRatingUiConfig(
    val enabled: Boolean = true,
    val satisfactionIconsPackIndex: Int = 0,
    val difficultyIconsPackIndex: Int = 0,
    val coloredBackground: Boolean = true,
    val enableSliderDuration: Boolean = true,
    val maxHoursDurationInHour: Int = 20
)
