/*
 * Serves direct download and stream links by handing each request straight to the remote data
 * source, with no mapping or caching in between.
 */
package com.draledex.belvonex.jwPlayerDataProvider.data

import com.draledex.belvonex.jwPlayerDataProvider.data.datasource.JwpDirectLinkRemoteDataSource
import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import com.draledex.belvonex.jwPlayerDataProvider.domain.repo.JwPlayerDirectLinkRepository
import io.reactivex.Single

class JwPlayerDirectLinkRepositoryImpl(private val remoteDataSource: JwpDirectLinkRemoteDataSource) :
    JwPlayerDirectLinkRepository {

    /**
     * The schema passes through unchanged, so its type and height reach the data source as given.
     */
    override fun getDownloadLink(resourceId: String, jwpDownloadLinkSchema: JwpDownloadLinkSchema): Single<String> =
        remoteDataSource.getDownLoadLink(resourceId, jwpDownloadLinkSchema)

    override fun getStreamLink(resourceId: String): Single<String> = remoteDataSource.getStreamLink(resourceId)
}
