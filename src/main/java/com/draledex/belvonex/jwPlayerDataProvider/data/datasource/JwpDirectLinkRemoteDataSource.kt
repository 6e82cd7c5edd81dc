/*
 * Contract for fetching direct links remotely; a download link needs a schema giving file type and
 * height, a stream link only the id.
 */
package com.draledex.belvonex.jwPlayerDataProvider.data.datasource

import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import io.reactivex.Single

interface JwpDirectLinkRemoteDataSource {
    fun getDownLoadLink(resourceId: String, jwpDownloadLinkSchema: JwpDownloadLinkSchema): Single<String>
    fun getStreamLink(resourceId: String): Single<String>
}
