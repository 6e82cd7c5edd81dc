package com.draledex.belvonex.uploaderManager.datasource.remote

import com.draledex.belvonex.uploaderManager.datasource.entities.UploadedEntity
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

internal interface UploadFileApi {

    /**
     * @param url full address of the upload service
     * @param authorization the whole header value ("Bearer <token>")
     */
    @Multipart
    @POST
    fun uploadFile(
        @Url url: String,
        @Part file: MultipartBody.Part,
        @Header("Authorization") authorization: String
    ): Call<UploadedEntity>
}
