package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

/**
 * A request for a fresh direct link (download or stream) to a JW Player resource's media.
 */
interface JwPlayerDirectLinkRequest {
    val resourceId: String
}
