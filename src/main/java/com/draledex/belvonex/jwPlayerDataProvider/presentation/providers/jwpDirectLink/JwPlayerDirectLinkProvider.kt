package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink

import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.module_features_base.observables.Observable

/**
 * Gets a fresh direct link to a JW Player resource's media; the listeners hear of it on the main
 * thread.
 */
interface JwPlayerDirectLinkProvider : Observable<JwPlayerDirectLinkProvider.Listener> {

    fun getResourceUrl(jwpDLRequest: JwPlayerDirectLinkRequest)

    fun destroy()

    interface Listener {
        fun onJwPlayerDirectLinkLoading()
        fun onJwPlayerDirectLinkSuccess(url: String)
        fun onJwPlayerDirectLinkFailed(message: String)
    }
}
