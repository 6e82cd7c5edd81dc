/*
 * Immutable domain value for one resource: its ids, its stream, video, audio and poster sources,
 * and a thumbnails URL.
 */
package com.draledex.belvonex.jwPlayerDataProvider.domain

data class JwpResource(
    val resourceId: String,
    val mediaId: String,
    val streamSources: List<JwpStreamSource>,
    val videoSources: List<JwpVideoSource>,
    val audioSources: List<JwpAudioSource>,
    val imagePosters: List<JwpImagePosterSource>,
    val thumbnailsUrl: String
)
