/*
 * Domain contract for direct links: a download link chosen by the schema's type and height, or a
 * stream link.
 */
package com.draledex.belvonex.jwPlayerDataProvider.domain.repo

import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import io.reactivex.Single

interface JwPlayerDirectLinkRepository {
    fun getDownloadLink(resourceId: String, jwpDownloadLinkSchema: JwpDownloadLinkSchema): Single<String>
    fun getStreamLink(resourceId: String): Single<String>
}
