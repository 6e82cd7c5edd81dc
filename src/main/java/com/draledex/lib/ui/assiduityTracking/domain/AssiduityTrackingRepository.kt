/*
 * Domain contract for loading either all project assiduities or a single one by project id.
 */
package com.draledex.lib.ui.assiduityTracking.domain

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

import io.reactivex.Single

interface AssiduityTrackingRepository {

    fun get(refresh: Boolean): Single<List<ProjectAssiduity>>
    fun get(projectId: Int, refresh: Boolean): Single<ProjectAssiduity>
}
