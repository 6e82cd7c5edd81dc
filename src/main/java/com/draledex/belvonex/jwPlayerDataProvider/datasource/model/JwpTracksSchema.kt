package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

/**
 * A side track of the media; kind "thumbnails" is the preview thumbnails file.
 */
data class JwpTracksSchema(@field:Json(name = "file") val file: String,
                           @field:Json(name = "kind") val kind: String)
