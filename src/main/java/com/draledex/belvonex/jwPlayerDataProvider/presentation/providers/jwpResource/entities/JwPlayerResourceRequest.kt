package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities

import com.draledex.belvonex.jwPlayerDataProvider.domain.VideoUtils

/**
 * A request for the address of a JW Player resource's media.
 */
interface JwPlayerResourceRequest {
    val resourceId: String
}

/**
 * The HLS stream of the resource.
 */
data class JwPlayerStreamResourceRequest(override val resourceId: String) : JwPlayerResourceRequest

/**
 * The audio file of the resource.
 */
data class JwPlayerAudioResourceRequest(override val resourceId: String) : JwPlayerResourceRequest

/**
 * The best video file of the resource within the quality's height band.
 */
data class JwPlayerVideoResourceRequest(
    override val resourceId: String,
    val videoQuality: VideoUtils.VideoQualityType
) : JwPlayerResourceRequest
