/*
 * Handles a stream request. It fetches the whole resource by id through the use case, then takes
 * the first stream source, the widest poster and the thumbnails URL from it to build a stream
 * result.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceResult

class JwPlayerStreamResourceRequester(
    private val resourceRequest: JwPlayerStreamResourceRequest,
    private val fetchJwPlayerResourceUseCase: FetchJwPlayerResourceUseCase
) : JwPlayerResourceRequester<JwPlayerStreamResourceRequest> {

    override fun getResourceRequest() = resourceRequest

    /**
     * Fetching and picking are separate steps: this only returns the Single, and getResourceResult
     * turns a loaded resource into a result.
     */
    override fun fetchResource() = fetchJwPlayerResourceUseCase.fetch(resourceId = resourceRequest.resourceId)

    /**
     * Null when the resource has no stream.
     */
    override fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult? {
        // Only the first stream counts. The mapper builds this list from the one HLS source, so a
        // resource it produced has exactly one.
        val stream = jwpResource.streamSources.firstOrNull() ?: return null
        return JwPlayerStreamResourceResult(
            resourceId = resourceRequest.resourceId,
            jwPlayerUrl = stream.url,
            posterUrl = jwpResource.largestPosterUrl(),
            thumbnailsUrl = jwpResource.thumbnailsUrl
        )
    }
}
