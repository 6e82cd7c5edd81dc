/*
 * Request for a direct link to a stream resource by id.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

data class JwPlayerStreamDirectLinkRequest(
    override val resourceId: String
) : JwPlayerDirectLinkRequest
