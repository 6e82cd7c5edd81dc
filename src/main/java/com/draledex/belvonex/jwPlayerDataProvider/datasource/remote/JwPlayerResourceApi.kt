package com.draledex.belvonex.jwPlayerDataProvider.datasource.remote

import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpDownloadLinkSchema
import com.draledex.belvonex.jwPlayerDataProvider.datasource.model.JwpResourceSchema
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The token goes as it is in the Authorization header (no "Bearer " prefix). The links come back
 * as JSON strings.
 */
interface JwPlayerResourceApi {

    @GET
    fun fetchJwpResource(@Url url: String, @Header("Authorization") token: String): Single<JwpResourceSchema>

    @POST
    fun fetchJwpDownloadLink(
        @Url url: String,
        @Body body: JwpDownloadLinkSchema,
        @Header("Authorization") token: String
    ): Single<String>

    @POST
    fun fetchHlsLink(@Url url: String, @Header("Authorization") token: String): Single<String>
}
