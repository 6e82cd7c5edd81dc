/*
 * Turns each kind of direct-link request into the matching use case call. Audio and video go
 * through the download link call with a schema, and stream goes through the stream link call.
 * Nothing runs until the returned Single is subscribed.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester

import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerAudioDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest
import io.reactivex.Single

/**
 * Fetches the link of one kind of request.
 */
interface JwPlayerDirectLinkRequester {
    fun fetchResource(): Single<String>
}

class JwPlayerAudioDirectLinkRequester(
    private val request: JwPlayerAudioDirectLinkRequest,
    private val useCase: FetchJwPlayerDirectLinkUseCase
) : JwPlayerDirectLinkRequester {

    /**
     * Audio asks for type audio with a null height, since a height only applies to a video.
     */
    override fun fetchResource(): Single<String> =
        useCase.fetchDownloadLink(request.resourceId, JwpDownloadLinkSchema(JwpDownloadLinkSchema.TYPE_AUDIO, null))
}

class JwPlayerVideoDirectLinkRequester(
    private val request: JwPlayerVideoDirectLinkRequest,
    private val useCase: FetchJwPlayerDirectLinkUseCase
) : JwPlayerDirectLinkRequester {

    /**
     * The request's videoHeight goes into the schema as the height wanted, so a videoHeight of 720
     * asks for a 720-pixel video.
     */
    override fun fetchResource(): Single<String> =
        useCase.fetchDownloadLink(request.resourceId, JwpDownloadLinkSchema(JwpDownloadLinkSchema.TYPE_VIDEO, request.videoHeight))
}

class JwPlayerStreamDirectLinkRequester(
    private val request: JwPlayerStreamDirectLinkRequest,
    private val useCase: FetchJwPlayerDirectLinkUseCase
) : JwPlayerDirectLinkRequester {

    /**
     * A stream link needs no schema, only the resource id.
     */
    override fun fetchResource(): Single<String> = useCase.fetchStreamLink(request.resourceId)
}
