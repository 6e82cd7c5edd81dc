package com.draledex.module_network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Builds the OkHttp client of the Retrofit services.
 */
class OkHttpClientFactory {

    /**
     * @param debug logs each request with its response code and time when true
     * @param sdkInt Android version the client runs on (every supported version, 21 and up, speaks
     * TLS 1.2, so it needs no particular setup)
     */
    fun get(debug: Boolean, sdkInt: Int): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        if (debug) {
            builder.addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val start = System.nanoTime()
                val response = chain.proceed(request)
                val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
                Log.d(TAG, "${request.method} ${request.url} -> ${response.code} (${tookMs} ms, sdk $sdkInt)")
                response
            })
        }
        return builder.build()
    }

    companion object {
        private const val TAG = "OkHttpClientFactory"
        private const val TIMEOUT_SECONDS = 60L
    }
}
