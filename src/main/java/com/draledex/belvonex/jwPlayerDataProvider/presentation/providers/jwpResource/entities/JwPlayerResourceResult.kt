/*
 * Results of a resource lookup: a common base holds the id, media address and poster, and the
 * stream, video and audio subclasses add what each kind needs.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities

import com.draledex.belvonex.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig

/**
 * The address found for a request, with the poster to show.
 */
abstract class JwPlayerResourceResult(
    val resourceId: String,
    jwPlayerUrl: String,
    val posterUrl: String
) {
    /**
     * The constructor's jwPlayerUrl is exposed only under this name.
     */
    val resourceUrl: String = jwPlayerUrl
}

class JwPlayerStreamResourceResult(
    resourceId: String,
    jwPlayerUrl: String,
    posterUrl: String,
    val thumbnailsUrl: String
) : JwPlayerResourceResult(resourceId, jwPlayerUrl, posterUrl) {

    /**
     * Only a stream result can become a player config, since it alone carries the thumbnails URL.
     */
    fun mapToConfig(): JwPlayerDataConfig = JwPlayerDataConfig(resourceUrl, posterUrl, thumbnailsUrl)
}

/**
 * @param videoHeight height in pixels of the video file
 */
class JwPlayerVideoResourceResult(
    resourceId: String,
    jwPlayerUrl: String,
    posterUrl: String,
    val videoHeight: Int
) : JwPlayerResourceResult(resourceId, jwPlayerUrl, posterUrl)

class JwPlayerAudioResourceResult(
    resourceId: String,
    jwPlayerUrl: String,
    posterUrl: String
) : JwPlayerResourceResult(resourceId, jwPlayerUrl, posterUrl)
