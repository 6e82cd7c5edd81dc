package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

/**
 * A video file of the media, at one height (pixels).
 */
data class JwpVideosSourcesSchema(@field:Json(name = "file") val file: String,
                                  @field:Json(name = "height") val height: Int)
