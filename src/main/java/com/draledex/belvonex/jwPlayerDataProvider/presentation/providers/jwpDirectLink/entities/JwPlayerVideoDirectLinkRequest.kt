/*
 * Request for a direct video link, carrying the wanted video height.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities

data class JwPlayerVideoDirectLinkRequest(
    override val resourceId: String,
    val videoHeight: Int
) : JwPlayerDirectLinkRequest
