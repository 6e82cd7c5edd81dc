/*
 * Handles a video request. It fetches the resource by id, then picks the tallest video whose
 * height lies within the requested quality's band and pairs it with the widest poster.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceResult

class JwPlayerVideoResourceRequester(
    private val resourceRequest: JwPlayerVideoResourceRequest,
    private val fetchJwPlayerResourceUseCase: FetchJwPlayerResourceUseCase
) : JwPlayerResourceRequester<JwPlayerVideoResourceRequest> {

    override fun getResourceRequest() = resourceRequest

    override fun fetchResource() = fetchJwPlayerResourceUseCase.fetch(resourceId = resourceRequest.resourceId)

    /**
     * The tallest video within the requested quality's height band; null when there is none.
     */
    override fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult? {
        val quality = resourceRequest.videoQuality
        // The band is inclusive at both ends. With heights 360, 720 and 1080 and a band of 480 to
        // 800, only 720 passes and is chosen; with a band of 1100 to 1400 none passes and the
        // result is null. Among equal heights, the first in the list wins.
        val video = jwpResource.videoSources
            .filter { it.height in quality.minHeightSize..quality.maxHeightSize }
            .maxByOrNull { it.height }
            ?: return null
        return JwPlayerVideoResourceResult(
            resourceId = resourceRequest.resourceId,
            jwPlayerUrl = video.url,
            posterUrl = jwpResource.largestPosterUrl(),
            videoHeight = video.height
        )
    }
}
