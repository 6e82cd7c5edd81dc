/*
 * Exposes the two direct-link fetches to the presentation layer by forwarding each call, with its
 * arguments untouched, to the repository; it adds no logic or scheduling of its own.
 */
package com.draledex.belvonex.jwPlayerDataProvider.domain.usecase

import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import com.draledex.belvonex.jwPlayerDataProvider.domain.repo.JwPlayerDirectLinkRepository
import io.reactivex.Single

class FetchJwPlayerDirectLinkUseCase(private val repository: JwPlayerDirectLinkRepository) {

    fun fetchDownloadLink(resourceId: String, jwpDownloadLinkSchema: JwpDownloadLinkSchema): Single<String> =
        repository.getDownloadLink(resourceId, jwpDownloadLinkSchema)

    fun fetchStreamLink(resourceId: String): Single<String> = repository.getStreamLink(resourceId)
}
