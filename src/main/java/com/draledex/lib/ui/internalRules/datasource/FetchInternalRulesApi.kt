package com.draledex.lib.ui.internalRules.datasource

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface FetchInternalRulesApi {

    /**
     * The body is a JSON boolean: true when the user must still accept the rules.
     */
    @GET
    fun checkIfRulesAcceptedByUser(@Url url: String, @Header("Authorization") token: String): Single<Boolean>
}
