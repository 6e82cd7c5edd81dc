package com.draledex.lib.ui.internalRules.datasource

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface PushInternalRulesApi {

    /**
     * Sent with no body. Only the response code is read: 2xx is recorded, 400 is already recorded.
     */
    @POST
    fun pushUserDecision(@Url url: String, @Header("Authorization") token: String): Single<Response<Unit>>
}
