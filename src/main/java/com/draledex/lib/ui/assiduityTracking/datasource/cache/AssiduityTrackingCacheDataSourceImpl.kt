/*
 * Keeps all project assiduity entries as one list under a single fixed key in a ReactiveCache, so
 * each list save replaces the whole stored list. Single-item reads and writes load that list and
 * then search or rebuild it.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.cache

import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingCacheDataSource
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.module_cache.ReactiveCache
import io.reactivex.Single

class AssiduityTrackingCacheDataSourceImpl(
    private val cache: ReactiveCache<List<ProjectAssiduity>>
) : AssiduityTrackingCacheDataSource {

    val key = "ProjectAssiduity_List"

    /**
     * If no entry has the id, first throws and the Single fails, which the repository treats as a
     * cue to fetch remotely.
     */
    override fun get(projectId: Int): Single<ProjectAssiduity> =
        cache.load(key).map { it.first { item -> item.project.id == projectId } }

    override fun get(): Single<List<ProjectAssiduity>> = cache.load(key)

    override fun set(list: List<ProjectAssiduity>): Single<List<ProjectAssiduity>> =
        cache.save(key, list)

    // Replaces any cached entry of the same project with the given item
    override fun set(item: ProjectAssiduity): Single<ProjectAssiduity> =
        cache.load(key)
            .map { list -> list.filter { item.project.id != it.project.id } + item }
            .flatMap { set(it) }
            .map { item }

}
