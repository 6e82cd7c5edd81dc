/*
 * Fetches a resource by id by returning the repository's Single directly; nothing is subscribed or
 * scheduled here.
 */
package com.draledex.belvonex.jwPlayerDataProvider.domain.usecase

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.domain.repo.JwPlayerResourceRepository
import io.reactivex.Single

class FetchJwPlayerResourceUseCase(private val repository: JwPlayerResourceRepository) {

    fun fetch(resourceId: String): Single<JwpResource> = repository.get(resourceId)
}
