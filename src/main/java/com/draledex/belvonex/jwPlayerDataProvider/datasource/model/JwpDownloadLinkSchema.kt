package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

/**
 * Body of a download link request: the kind of file wanted ("video" or "audio") and, for a
 * video, its height in pixels.
 */
data class JwpDownloadLinkSchema(@field:Json(name = "type") val type: String,
                                 @field:Json(name = "height") val height: Int?) {
    companion object {
        const val TYPE_VIDEO = "video"
        const val TYPE_AUDIO = "audio"
    }
}
