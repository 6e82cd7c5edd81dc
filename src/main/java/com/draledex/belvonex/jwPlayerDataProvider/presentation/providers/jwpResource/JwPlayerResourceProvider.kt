package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource

import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_features_base.observables.Observable

/**
 * Finds the address of a JW Player resource's media; the listeners hear of it on the main thread.
 */
interface JwPlayerResourceProvider : Observable<JwPlayerResourceProvider.Listener> {

    fun getResourceUrl(jwpResourceRequest: JwPlayerResourceRequest)

    fun destroy()

    interface Listener {
        fun onJwPlayerResourceLoading()
        fun onJwPlayerResourceSuccess(result: JwPlayerResourceResult)
        fun onJwPlayerResourceFailed(message: String)

        /**
         * The resource exists but has no media matching the request.
         */
        fun onJwPlayerResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest)
    }
}
