/*
 * Describes one media resource as Moshi maps it from JSON by each @Json key: a media id, images,
 * tracks, one HLS source, and lists of video and audio sources.
 */
package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.squareup.moshi.Json

data class JwpResourceSchema(@field:Json(name = "mediaId") val mediaId: String,
                             @field:Json(name = "images") val images: List<JwpImagesSchema>,
                             @field:Json(name = "tracks") val tracks: List<JwpTracksSchema>,
                             @field:Json(name = "hlsSource") val hlsSource: JwpHlsSourceSchema,
                             @field:Json(name = "videosSources") val videosSources: List<JwpVideosSourcesSchema>,
                             @field:Json(name = "audiosSources") val audiosSources: List<JwpAudiosSourcesSchema>
){
    override fun toString(): String {
        // Nested schemas and lists print through their own toString, so this output depends on
        // them.
        return "JwpResourceSchema(mediaId=$mediaId, images=${images.toString()}, tracks=${tracks.toString()}, hlsSource=$hlsSource, videosSources=$videosSources, audiosSources=$audiosSources)"
    }

}
