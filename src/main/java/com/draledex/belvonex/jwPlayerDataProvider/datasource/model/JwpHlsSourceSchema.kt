package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

/**
 * The HLS playlist of the media, for streaming.
 */
data class JwpHlsSourceSchema(@field:Json(name = "file") val file: String)
