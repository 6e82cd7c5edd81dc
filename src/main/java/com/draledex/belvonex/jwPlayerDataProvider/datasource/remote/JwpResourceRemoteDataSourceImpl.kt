/*
 * Fetches one resource description from the API and converts it to the domain JwpResource. The URL
 * is baseUrl followed by the endpoint template filled with the resource id, and it is sent with
 * the token.
 */
package com.draledex.belvonex.jwPlayerDataProvider.datasource.remote

import com.draledex.belvonex.jwPlayerDataProvider.data.datasource.JwpResourceRemoteDataSource
import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.mapToDomain
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import io.reactivex.Single

class JwpResourceRemoteDataSourceImpl(
    private val api: JwPlayerResourceApi,
    private val baseUrl: String,
    private val endPoint: String,
    private val token: String
) : JwpResourceRemoteDataSource {
    override fun get(resourceId: String): Single<JwpResource> =
        String.format(endPoint, resourceId).let {
            api.fetchJwpResource("$baseUrl$it", token)
        }.map { it.mapToDomain(resourceId) }
}
