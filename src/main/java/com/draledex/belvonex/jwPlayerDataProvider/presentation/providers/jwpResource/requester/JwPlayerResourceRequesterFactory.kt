/*
 * Maps each resource request to the requester for its kind, passing along the use case and, for
 * audio only, the Android context.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import android.content.Context
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest

class JwPlayerResourceRequesterFactory(
    private val useCase: FetchJwPlayerResourceUseCase,
    private val context: Context
) {

    /**
     * The return type uses an out projection because each requester is typed on its own request
     * subclass, so callers can only read values of the request type from it. Any request type
     * without a branch throws IllegalArgumentException, so a new request kind needs one here.
     */
    fun getRequester(request: JwPlayerResourceRequest): JwPlayerResourceRequester<out JwPlayerResourceRequest> =
        when (request) {
            is JwPlayerStreamResourceRequest -> JwPlayerStreamResourceRequester(request, useCase)
            is JwPlayerVideoResourceRequest -> JwPlayerVideoResourceRequester(request, useCase)
            is JwPlayerAudioResourceRequest -> JwPlayerAudioResourceRequester(request, useCase, context)
            else -> throw IllegalArgumentException("JwPlayerResourceRequesterFactory - getRequester(): unknown request $request")
        }
}
