/*
 * Picks the requester that matches a direct-link request's concrete type and hands it the shared
 * use case.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester

import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerAudioDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest

/**
 * One factory can serve any number of requests; the use case is the only state it keeps.
 */
class JwPlayerDirectLinkRequesterFactory(private val useCase: FetchJwPlayerDirectLinkUseCase) {

    /**
     * The request interface is open, so the when needs an else. Any other implementation throws
     * IllegalArgumentException naming the request, so adding a request type also means adding a
     * branch here.
     */
    fun getRequester(request: JwPlayerDirectLinkRequest): JwPlayerDirectLinkRequester =
        when (request) {
            is JwPlayerAudioDirectLinkRequest -> JwPlayerAudioDirectLinkRequester(request, useCase)
            is JwPlayerVideoDirectLinkRequest -> JwPlayerVideoDirectLinkRequester(request, useCase)
            is JwPlayerStreamDirectLinkRequest -> JwPlayerStreamDirectLinkRequester(request, useCase)
            else -> throw IllegalArgumentException("JwPlayerDirectLinkRequesterFactory - getRequester(): unknown request $request")
        }
}
