/*
 * Declares the remote source, which supplies only the full list of project assiduity entries.
 */
package com.draledex.lib.ui.assiduityTracking.data.datasource

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import io.reactivex.Single

interface AssiduityTrackingRemoteDataSource {
    fun get(): Single<List<ProjectAssiduity>>
}
