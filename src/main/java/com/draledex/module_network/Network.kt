package com.draledex.module_network

import android.os.Build
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Function that generate standard Retrofit networking service
 * @param baseUrl API url
 * @param debug App running in debug or release environment
 */
fun createNetworkClient(
    baseUrl: String,
    debug: Boolean = false
): Retrofit = retrofitClient(baseUrl, OkHttpClientFactory().get(debug, Build.VERSION.SDK_INT))

/**
 * Function that create Retrofit service
 * @param baseUrl API url
 * @param httpClient Http client object
 */
private fun retrofitClient(baseUrl: String, httpClient: OkHttpClient): Retrofit =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create().asLenient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
