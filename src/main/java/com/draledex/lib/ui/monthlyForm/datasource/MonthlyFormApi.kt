/*
 * Retrofit endpoints for the monthly form, each taking an absolute URL and a raw Authorization
 * header. The metadata fetch emits the parsed body and signals HTTP errors as HttpException. The
 * push returns the raw Response, so HTTP errors arrive as values.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormMetadataSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormSchema

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface MonthlyFormApi {

    @GET
    fun fetchFormMetadata(@Url url: String,
                          @Header("Authorization") authorization: String
    ): Single<MonthlyFormMetadataSchema>

    @POST
    fun pushUserForm(
        @Url url: String,
        @Body data: MonthlyFormSchema,
        @Header("Authorization") authorization: String
    ): Single<Response<Unit>>
}
