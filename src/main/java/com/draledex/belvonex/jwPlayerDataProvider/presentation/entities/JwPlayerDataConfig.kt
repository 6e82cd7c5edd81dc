package com.draledex.belvonex.jwPlayerDataProvider.presentation.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the JW player needs to play a media: its file, its poster and its preview thumbnails.
 */
@Parcelize
data class JwPlayerDataConfig(
    val resourceUrl: String,
    val posterUrl: String,
    val thumbnailsUrl: String
) : Parcelable
