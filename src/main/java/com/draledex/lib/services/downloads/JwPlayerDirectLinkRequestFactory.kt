package com.draledex.lib.services.downloads

import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerAudioDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument

/**
 * Builds the request for a fresh direct link from what the document holds: its JW resource id,
 * its media type and, for a video, the height that was downloaded.
 */
class JwPlayerDirectLinkRequestFactory {

    fun get(document: JwPlayerDownloadableDocument): JwPlayerDirectLinkRequest =
        when (document.mJwPlayerMediaType) {
            JwPlayerMediaType.AUDIO -> JwPlayerAudioDirectLinkRequest(document.mJwPlayerResourceId)
            JwPlayerMediaType.STREAM -> JwPlayerStreamDirectLinkRequest(document.mJwPlayerResourceId)
            else -> JwPlayerVideoDirectLinkRequest(document.mJwPlayerResourceId, document.mJwPlayerVideoHeight)
        }
}
