/*
 * Serves project assiduity entries from the cache or, on refresh, from the remote source. Each
 * remote fetch first writes the whole fetched list to the cache, and the single-project fetch then
 * reads its entry back from that cache.
 */
package com.draledex.lib.ui.assiduityTracking.data

import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingCacheDataSource
import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingRemoteDataSource
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingRepository
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

class AssiduityTrackingRepositoryImpl(
    private val remoteDataSource: AssiduityTrackingRemoteDataSource,
    private val cacheDataSource: AssiduityTrackingCacheDataSource
) : AssiduityTrackingRepository {

    /**
     * Without refresh, a cache error yields an empty list and no remote call is made.
     */
    override fun get(refresh: Boolean): Single<List<ProjectAssiduity>> =
        if (refresh) fetchAndCacheData()
        else cacheDataSource.get().onErrorReturnItem(emptyList())

    override fun get(projectId: Int, refresh: Boolean): Single<ProjectAssiduity> {
        // Without refresh, any cache error, such as a project missing from the cached list,
        // triggers a full remote fetch instead.
        return if (refresh) fetchAndCacheData(projectId)
        else cacheDataSource.get(projectId).onErrorResumeNext { fetchAndCacheData(projectId) }
    }

    private fun fetchAndCacheData(): Single<List<ProjectAssiduity>> =
        remoteDataSource.get().flatMap { cacheDataSource.set(it) }

    private fun fetchAndCacheData(projectId: Int): Single<ProjectAssiduity> =
        remoteDataSource.get()
            .flatMap { cacheDataSource.set(it) }
            .flatMap { cacheDataSource.get(projectId) }

}
