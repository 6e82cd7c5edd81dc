package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

/**
 * A poster image of the media, at one width.
 */
data class JwpImagesSchema(@field:Json(name = "src") val src: String,
                           @field:Json(name = "width") val width: Int)
