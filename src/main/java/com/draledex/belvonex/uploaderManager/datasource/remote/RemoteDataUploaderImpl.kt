/*
 * Uploads a FileUpload's file as a multipart request through UploadFileApi and relays progress and
 * the result to one optional listener. uploadFile wraps the file in a ProgressRequestBody that
 * reports back to this object, sends the request to base URL plus endpoint, and enqueues the
 * Retrofit call with this object as its callback. Two maps link each call to its upload id, from
 * enqueue until a completion callback. onResponse and onFailure look up the id, notify the
 * listener, then remove both entries. Events are dropped while no listener is set.
 */
package com.draledex.belvonex.uploaderManager.datasource.remote

import com.draledex.belvonex.uploaderManager.datasource.entities.UploadedEntity
import com.draledex.belvonex.uploaderManager.datasource.entities.mapToData

import java.io.File
import java.util.HashMap

import belvonex.uploaderManager.data.datasource.RemoteDataUploader
import belvonex.uploaderManager.domain.uploader.entities.FileUpload

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Concrétisation du chargement de fichier pour le Framework
 */
internal class RemoteDataUploaderImpl(private val mUploadFileApi: UploadFileApi) :
        RemoteDataUploader, ProgressRequestBody.UploadCallbacks, Callback<UploadedEntity> {

    override fun uploadFile(fileUpload: FileUpload) {
        // The upload data must be a File; any other type throws ClassCastException here.
        val file = fileUpload.data.data as File
        val requestFile = ProgressRequestBody(
                fileId = fileUpload.id,
                file = file,
                mediaType = null,
                listener = this
        )
        // With TWO, progress is forwarded only at even percentages.
        requestFile.progressionStep = ProgressRequestBody.ProgressionStep.TWO

        // The form part is named after the upload id as text and carries the file's own name.
        val body = MultipartBody.Part.createFormData(name = fileUpload.id.toString(), filename = file.name, body = requestFile)
        val url = fileUpload.mNetworkTaskData.baseUrl + fileUpload.mNetworkTaskData.endPoint
        val call = mUploadFileApi.uploadFile(url = url, file = body, authorization = fileUpload.mNetworkTaskData.token)
        // Both maps are filled before enqueue, so the completion callbacks can find the id for
        // this call.
        mCallToUploadIdMap[call] = fileUpload.id
        mUploadIdToCallMap[fileUpload.id] = call
        call.enqueue(this)
    }

    /**
     * Returns true only while the call is still mapped, that is, not yet completed. A cancelled
     * Retrofit call ends in onFailure, where isCanceled turns it into onCanceled instead of an
     * error.
     */
    override fun cancelUpload(fileId: Long): Boolean {
        val call = mUploadIdToCallMap[fileId]
        return if (call != null) {
            call.cancel()
            true
        } else {
            false
        }
    }

    override fun setListener(listener: RemoteDataUploader.Listener?) {
        mListener = listener
    }

    /**
     * Called from ProgressRequestBody.writeTo, so it runs on whichever thread writes the request
     * body.
     */
    override fun onProgressUpdate(id: Long, uploaded: Long, length: Long, percentage: Int) {
        notifyProgress(
                uploadId = id,
                uploaded = uploaded,
                length = length,
                percentage = percentage
        )
    }

    /**
     * A cancelled call is reported as cancelled, and any other failure as an error with its
     * message, or an empty string when it has none. The finally block clears the maps even if the
     * listener throws.
     */
    override fun onFailure(call: Call<UploadedEntity>, t: Throwable) {
        try {
            val uploadId = mCallToUploadIdMap[call]!!
            if (call.isCanceled) {
                notifyOnCanceled(uploadId)
            } else {
                notifyOnError(
                        errorMessage = t.message ?: "",
                        uploadId = uploadId
                )
            }
        } finally {
            cleanMappersOf(call)
        }
    }

    /**
     * A non-2xx response goes to onUploadFailed with the HTTP message; a 2xx body is converted
     * with mapToData before onUploadDone.
     */
    override fun onResponse(call: Call<UploadedEntity>, response: Response<UploadedEntity>) {
        try {
            val uploadId = mCallToUploadIdMap[call]!!
            if (response.isSuccessful) {
                notifyOnSuccess(response.body()!!, uploadId)
            } else {
                notifyOnFailed(response.message(), uploadId)
            }
        } finally {
            cleanMappersOf(call)
        }
    }

    // -- Mechanical --------------------------------------------------------------------------------

    private var mListener: RemoteDataUploader.Listener? = null

    /**
     * Entries exist only between uploadFile and the matching completion callback.
     */
    private val mCallToUploadIdMap = HashMap<Call<UploadedEntity>, Long>(0)
    private val mUploadIdToCallMap = HashMap<Long, Call<UploadedEntity>>(0)

    /**
     * mise à jour du client relatif à l'avancement de la progression
     */
    private fun notifyProgress(uploadId: Long, uploaded: Long, length: Long, percentage: Int) {
        mListener?.onUploadProgression(uploadId, uploaded, length, percentage)
    }

    /**
     * mise à jour du client relatif à la fin d'exécution de la tâche
     */
    private fun notifyOnSuccess(uploadedEntity: UploadedEntity, uploadId: Long) = mListener?.onUploadDone(uploadId, uploadedEntity.mapToData())

    /**
     * mise à jour du client relatif à l'échec de la tâche
     */
    private fun notifyOnFailed(errorMessage: String, uploadId: Long) = mListener?.onUploadFailed(uploadId, errorMessage)

    /**
     * mise à jour du client relatif à l'annulation de la tâche
     */
    private fun notifyOnCanceled(uploadId: Long) = mListener?.onCanceled(uploadId)

    /**
     * mise à jour du client relatif à l'erreur de la tâche
     */
    private fun notifyOnError(errorMessage: String, uploadId: Long) = mListener?.onUploadError(uploadId, errorMessage)

    /**
     * nettoyage des ressources
     */
    private fun cleanMappersOf(call: Call<UploadedEntity>) {
        // The id is read before the call key is removed, because it is needed to clear the reverse
        // map.
        mCallToUploadIdMap[call]?.let {
            mUploadIdToCallMap.remove(it)
        }
        mCallToUploadIdMap.remove(call)
    }
}
