/*
 * Builds absolute download and HLS stream URLs for a resource and fetches them through the API.
 * Each method fills its endpoint template with the resource id via String.format, puts baseUrl in
 * front and sends the result with the shared token. The two calls share no state besides these
 * constructor values.
 */
package com.draledex.belvonex.jwPlayerDataProvider.datasource.remote

import com.draledex.belvonex.jwPlayerDataProvider.data.datasource.JwpDirectLinkRemoteDataSource
import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import io.reactivex.Single

class JwpDirectLinkRemoteDataSourceImpl(
    private val api: JwPlayerResourceApi,
    private val baseUrl: String,
    private val downloadLinkEndPoint: String,
    private val streamLinkEndPoint: String,
    private val token: String
) : JwpDirectLinkRemoteDataSource {
    override fun getDownLoadLink(
        resourceId: String,
        jwpDownloadLinkSchema: JwpDownloadLinkSchema
    ): Single<String> =
        String.format(downloadLinkEndPoint, resourceId).let {
            api.fetchJwpDownloadLink(
                "$baseUrl$it", jwpDownloadLinkSchema, token
            )
        }

    override fun getStreamLink(resourceId: String): Single<String> =
        String.format(streamLinkEndPoint, resourceId).let {
            api.fetchHlsLink("$baseUrl$it", token)
        }
}
