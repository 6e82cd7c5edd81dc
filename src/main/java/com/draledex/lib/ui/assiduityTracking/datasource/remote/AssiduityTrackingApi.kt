/*
 * Retrofit declaration of the call that fetches project assiduity schemas.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.remote

import com.draledex.lib.ui.assiduityTracking.datasource.model.ProjectAssiduitySchema

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface AssiduityTrackingApi {

    /**
     * Takes a full URL per call and sends the token as the Authorization header.
     */
    @GET
    fun get(@Url url: String, @Header("Authorization") authorization: String): Single<List<ProjectAssiduitySchema>>
}
