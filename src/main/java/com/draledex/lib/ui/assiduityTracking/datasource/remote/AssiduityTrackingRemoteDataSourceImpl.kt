/*
 * Fetches project assiduity records from the API and converts each received schema to its domain
 * model.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.remote

import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingRemoteDataSource
import com.draledex.lib.ui.assiduityTracking.datasource.model.mapToDomain
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

import io.reactivex.Single

class AssiduityTrackingRemoteDataSourceImpl(
    private val api: AssiduityTrackingApi,
    private val baseUrl: String,
    private val endPoint: String,
    private val token: String
) : AssiduityTrackingRemoteDataSource {

    override fun get(): Single<List<ProjectAssiduity>> {
        // Base URL and endpoint are joined by plain concatenation, so one of them must supply any
        // slash; items keep their order.
        return api.get("$baseUrl$endPoint", token).map { list -> list.map { it.mapToDomain() } }
    }
}
