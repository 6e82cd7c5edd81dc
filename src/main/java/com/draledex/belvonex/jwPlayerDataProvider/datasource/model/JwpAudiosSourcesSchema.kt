package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

/**
 * An audio-only file of the media.
 */
data class JwpAudiosSourcesSchema(@field:Json(name = "file") val file: String)
