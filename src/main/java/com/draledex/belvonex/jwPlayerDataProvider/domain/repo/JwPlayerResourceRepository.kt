/*
 * Domain contract that fetches one resource, as a Single, by its id.
 */
package com.draledex.belvonex.jwPlayerDataProvider.domain.repo

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import io.reactivex.Single

interface JwPlayerResourceRepository {
    fun get(resourceId: String): Single<JwpResource>
}
