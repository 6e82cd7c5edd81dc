package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * How the rating pages look: the icon packs of the satisfaction and difficulty pages, a
 * background coloured by the chosen level, and a slider or a pad for the time spent (at most
 * maxHoursDuration hours).
 */
@Parcelize
data class RatingUiConfig(
    val satisfactionIconsPackIndex: Int = 0,
    val difficultyIconsPackIndex: Int = 0,
    val coloredBackground: Boolean = true,
    val useSliderDuration: Boolean = true,
    val maxHoursDuration: Int = 20
) : Parcelable
