/*
 * Contract for fetching a resource's domain model remotely, one Single per resource id.
 */
package com.draledex.belvonex.jwPlayerDataProvider.data.datasource

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import io.reactivex.Single

interface JwpResourceRemoteDataSource {
    fun get(resourceId: String): Single<JwpResource>
}
