/*
 * Uploads a file as a multipart text/plain part to the Doorbell API and reports the outcome to a
 * listener. The request is enqueued, so uploadFile returns before the result arrives. The listener
 * is read only when the response comes back.
 */
package com.draledex.lib.ui.doorbell

import android.util.Log
import com.draledex.module_network.createNetworkClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DoorbellUploader(id: String, private val apiKey: String, private val baseUrl: String) {
    private val endPoint = "applications/$id/upload"
    var listener : Listener? = null

    fun uploadFile(file: File) {
        // A new network client and API instance are built on every call.
        val api = createNetworkClient(baseUrl, false).create(UploadLogApi::class.java)
        val requestFile = file.asRequestBody("text/plain".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // The full URL is baseUrl plus endPoint, so baseUrl needs a trailing slash: "base/" with
        // id 7 gives "base/applications/7/upload".
        val uploadLogResponse = api.upload(baseUrl+endPoint, part, apiKey, "Doorbell Android SDK")
        uploadLogResponse.enqueue(object: Callback<List<Int>> {
            override fun onFailure(call: Call<List<Int>>, t: Throwable) {
                Log.e("DoorbellUploader","Upload error:" + t.message)
                listener?.onError()
            }

            override fun onResponse(call: Call<List<Int>>, response: Response<List<Int>>) {
                // A successful response body is the list of ids passed to onSuccess; a non-2xx
                // status and a network failure both go to onError.
                if(response.isSuccessful) {
                    Log.v("DoorbellUploader", "Upload success")
                    listener?.onSuccess(response.body()!!)
                }
                else {
                    Log.v("DoorbellUploader", "Upload failed. ERROR -> ${response.raw()}")
                    listener?.onError()
                }
            }

        })
    }

    interface Listener {
        fun onSuccess(ids: List<Int>)
        fun onError()
    }
}
