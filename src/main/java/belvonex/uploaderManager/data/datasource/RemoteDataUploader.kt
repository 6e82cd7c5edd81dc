package belvonex.uploaderManager.data.datasource

import belvonex.uploaderManager.data.entities.Uploaded
import belvonex.uploaderManager.domain.uploader.entities.FileUpload

/**
 * Sends files to the upload server.
 */
interface RemoteDataUploader {

    fun uploadFile(fileUpload: FileUpload)

    /**
     * @return false when no upload with this id is running
     */
    fun cancelUpload(fileId: Long): Boolean

    fun setListener(listener: Listener?)

    interface Listener {
        fun onUploadDone(uploadId: Long, uploaded: Uploaded)

        /**
         * The server answered with an error.
         */
        fun onUploadFailed(uploadId: Long, message: String)

        fun onCanceled(uploadId: Long)

        /**
         * The request failed (network, unreadable answer).
         */
        fun onUploadError(uploadId: Long, message: String)

        /**
         * @param progression bytes sent so far
         * @param length bytes to send in all
         */
        fun onUploadProgression(uploadId: Long, progression: Long, length: Long, percentage: Int)
    }
}
