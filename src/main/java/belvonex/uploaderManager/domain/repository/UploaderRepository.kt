package belvonex.uploaderManager.domain.repository

import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult
import belvonex.uploaderManager.domain.uploader.entities.FileUpload

interface UploaderRepository {

    fun uploadFile(fileUpload: FileUpload)

    /**
     * @return false when no upload with this id is running
     */
    fun cancelUpload(fileId: Long): Boolean

    fun setListener(listener: Listener?)

    interface Listener {
        fun onUploadDone(uploadId: Long, result: UploaderTaskResult)

        /**
         * The server refused the upload.
         */
        fun onUploadFailed(uploadId: Long, message: String)

        fun onUploadCanceled(uploadId: Long)

        /**
         * The upload could not reach the server.
         */
        fun onUploadError(uploadId: Long, message: String)

        fun onUploadProgression(uploadId: Long, taskProgress: TaskProgression)
    }
}
