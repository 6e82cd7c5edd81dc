/*
 * Loads the full assiduity list; the named refresh argument selects the list overload of the
 * repository.
 */
package com.draledex.lib.ui.assiduityTracking.domain

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

import io.reactivex.Single

class AssiduityTrackingUseCase(private val repository: AssiduityTrackingRepository) {

    fun fetch(refresh: Boolean): Single<List<ProjectAssiduity>> {
        return repository.get(refresh = refresh)
    }
}
