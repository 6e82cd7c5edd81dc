/*
 * Describes cached storage of project assiduity: reading the whole list or one project by id, and
 * writing a whole list or a single item.
 */
package com.draledex.lib.ui.assiduityTracking.data.datasource

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

interface AssiduityTrackingCacheDataSource {

    fun get(): Single<List<ProjectAssiduity>>
    fun get(projectId: Int): Single<ProjectAssiduity>

    fun set(list: List<ProjectAssiduity>): Single<List<ProjectAssiduity>>
    fun set(item: ProjectAssiduity): Single<ProjectAssiduity>

}
