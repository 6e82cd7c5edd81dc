/*
 * Request for a direct link to an audio resource by id.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

data class JwPlayerAudioDirectLinkRequest(
    override val resourceId: String
) : JwPlayerDirectLinkRequest
