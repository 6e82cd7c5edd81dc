/*
 * Fulfils resource lookups by returning the remote data source's Single for the id as it is,
 * adding no mapping, caching or error handling.
 */
package com.draledex.belvonex.jwPlayerDataProvider.data

import com.draledex.belvonex.jwPlayerDataProvider.data.datasource.JwpResourceRemoteDataSource
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.domain.repo.JwPlayerResourceRepository
import io.reactivex.Single

class JwPlayerResourceRepositoryImpl(private val remoteDataSource: JwpResourceRemoteDataSource) :
    JwPlayerResourceRepository {

    override fun get(resourceId: String): Single<JwpResource> = remoteDataSource.get(resourceId)
}
