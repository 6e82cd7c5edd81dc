/*
 * Contract for one request type: getResourceRequest returns the request, fetchResource emits the
 * fetched resource once, and getResourceResult maps it to a result, or to null when not found,
 * possibly throwing IOException.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult

import io.reactivex.Single

import java.io.IOException

interface JwPlayerResourceRequester<requestType: JwPlayerResourceRequest> {

    fun getResourceRequest(): requestType
    fun fetchResource(): Single<JwpResource>

    @Throws(IOException::class)
    fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult?

}
