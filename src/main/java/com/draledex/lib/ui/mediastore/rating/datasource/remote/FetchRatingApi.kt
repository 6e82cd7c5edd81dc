/*
 * Retrofit declaration of the GET call that reads a user's rating from a full URL, with the token
 * sent in the Authorization header.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.remote

import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface FetchRatingApi {
    @GET
    fun fetchUserRating(@Url url: String, @Header("Authorization") token: String): Call<UserRatingSchema>
}
