/*
 * Passes upload and cancel requests straight to a RemoteDataUploader and relays that uploader's
 * callbacks to one optional repository listener. setListener links the two: a non-null listener
 * registers this object as the uploader's listener, and null detaches it. Callbacks therefore
 * reach the domain side only while a listener is set. Finished uploads are mapped to the domain
 * result type, and progress numbers are wrapped in a TaskProgression.
 */
package belvonex.uploaderManager.data

import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.uploaderManager.data.datasource.RemoteDataUploader
import belvonex.uploaderManager.data.entities.Uploaded
import belvonex.uploaderManager.data.entities.mapToDomain
import belvonex.uploaderManager.domain.repository.UploaderRepository
import belvonex.uploaderManager.domain.uploader.entities.FileUpload

class UploaderRepositoryImpl(private val mRemoteDataUploader: RemoteDataUploader) : UploaderRepository, RemoteDataUploader.Listener {
    override fun uploadFile(fileUpload: FileUpload) {
        mRemoteDataUploader.uploadFile(fileUpload)
    }

    /**
     * Returns whatever the uploader reports for that id.
     */
    override fun cancelUpload(fileId:Long):Boolean {
        return  mRemoteDataUploader.cancelUpload(fileId)
    }

    private var mListener: UploaderRepository.Listener?=null
    /**
     * The field is stored before registering, so a callback fired right after registration already
     * sees the new listener.
     */
    override fun setListener(listener: UploaderRepository.Listener?) {
        mListener=listener
        if (listener==null){
            unregisterFromRepository()
        }else{
            registerToRepository()
        }
    }


    override fun onUploadDone(uploadId: Long, uploaded: Uploaded) {
        mListener?.onUploadDone(uploadId, uploaded.mapToDomain())
    }

    override fun onUploadFailed(uploadId: Long, message: String) {
        mListener?.onUploadFailed(uploadId, message)
    }

    /**
     * The uploader's onCanceled is reported as onUploadCanceled.
     */
    override fun onCanceled(uploadId: Long) {
        mListener?.onUploadCanceled(uploadId)
    }

    override fun onUploadError(uploadId: Long, message: String) {
        mListener?.onUploadError(uploadId, message)
    }

    override fun onUploadProgression(uploadId: Long, progression: Long, length: Long, percentage: Int) {
       // The arguments fill size, totalSize and percent in that order.
       mListener?.onUploadProgression(uploadId,TaskProgression(progression,length,percentage))
    }

    private fun registerToRepository() {
        mRemoteDataUploader.setListener(this)
    }

    private fun unregisterFromRepository(){
        mRemoteDataUploader.setListener(null)
    }
}
