package belvonex.uploaderManager.domain.uploader

import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.uploaderManager.domain.repository.UploaderRepository
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult
import belvonex.uploaderManager.domain.uploader.entities.FileUpload
import tools.Logger

class DefaultUploader(
    private val mUploaderRepository: UploaderRepository,
    slotsSize: Int = MIN_SLOT_SIZE,
    private var mLogger: Logger?
) : Uploader, UploaderRepository.Listener {


    /**
     * @property mFileUploadedCount - Count the number of file uploaded without errors
     */
    private var mFileUploadedCount = 0

    /**
     * @property mSlotsSize - Allow to configure the maximum of slots usable in parallel
     */
    private val mSlotsSize: Int = slotsSize

    /**
     * @property mAvailableSlots - Number of slots currently free, set to the slot size on creation
     */
    private var mAvailableSlots = 0

    /**
     * @property mListener - Mandatory listener for to get the upload results
     */
    private var mListener: Uploader.Listener? = null



    /**
     * Rejects slot sizes outside 1..10, then starts with every slot free.
     */
    init {
        if (mSlotsSize < MIN_SLOT_SIZE) {
            throw RuntimeException("Minimum slot allowed is $MIN_SLOT_SIZE")
        } else if (mSlotsSize > MAX_SLOT_SIZE) {
            throw RuntimeException("Maximum slot allowed is $MAX_SLOT_SIZE")
        }

        mAvailableSlots = mSlotsSize
    }

    override fun getHasAvailableSlot(): Boolean {
        return mAvailableSlots > 0
    }

    override fun getAvailableSlots(): Int {
        return mAvailableSlots
    }

    override fun getSlotSize(): Int {
        return mSlotsSize
    }



    /**
     * Each call takes one slot. The slot is returned by exactly one of the done, failed, error or
     * canceled callbacks.
     */
    override fun startTask(fileUpload: FileUpload) {
        // Checked before anything changes, so a rejected call leaves the slot count and listener
        // untouched.
        if (mAvailableSlots <= 0) {
            throw RuntimeException("No free slot! All slots are currently used (slotSize = $mSlotsSize). Check \"availableSlots\" property before to call startUpload")
        } else if (mListener == null) {
            throw RuntimeException("No listener found! You must set a listener before to start a new upload")
        }

        if (mAvailableSlots > 0) {

            // Decremented before uploadFile, so a repository that calls back immediately finds the
            // slot already taken.
            mAvailableSlots--

            mListener?.onUploadStart(fileUpload.id)
            mUploaderRepository.uploadFile(fileUpload)
        }
    }



    override fun cancelTask(taskId: Long) {
        mUploaderRepository.cancelUpload(taskId)
    }

    /**
     * Passing null also stops repository callbacks when no upload is in flight, and startTask throws
     * until a listener is set again.
     */
    override fun setListener(listener: Uploader.Listener?) {
        this.mListener = listener

        // If listener available we try to register
        // In other case we unregister from the repository once no upload is in flight
        if (listener == null && mAvailableSlots >= mSlotsSize) {
            unregisterFromRepository()
        } else {
            registerToRepository()
        }
    }


    /**
     * Counts only successful uploads; failures, errors and cancels are not counted.
     */
    override fun onUploadDone(uploadId: Long, result: UploaderTaskResult) {
        mFileUploadedCount++

        mListener?.onUploadSuccess(uploadId, result)
        manageSlotsAndNotify(mListener)
    }

    override fun onUploadFailed(
        uploadId: Long,
        message: String
    ) {
        mLogger?.e("DefaultUploader", " - onTaskFailed() - uploadID: $uploadId - errorMessage: $message")

        // A repository "failed" report is passed on as SERVER_ERROR, while "error" below becomes
        // NETWORK_ERROR.
        mListener?.onUploadFailed(
            uploadId,
            Uploader.UploaderFailureCause.SERVER_ERROR
        )
        manageSlotsAndNotify(mListener)
    }

    override fun onUploadError(uploadId: Long, message: String) {

        mLogger?.e("DefaultUploader", " - onUploadError(): uploadID: $uploadId - errorMessage: $message")

        mListener?.onUploadFailed(
            uploadId,
            Uploader.UploaderFailureCause.NETWORK_ERROR
        )

        manageSlotsAndNotify(mListener)
    }

    override fun onUploadCanceled(uploadId: Long) {
        mListener?.onUploadCanceled(uploadId)
        manageSlotsAndNotify(mListener)
    }


    /**
     * Progress never frees a slot; only the end-of-upload callbacks do.
     */
    override fun onUploadProgression(
        uploadId: Long,
        taskProgress: TaskProgression
    ) {
        mListener?.onUploadProgress(uploadId, taskProgress)
    }

    /**
     * Frees one slot, then reports free and total counts, for example (3, 4) after one of four
     * slots is freed.
     */
    private fun manageSlotsAndNotify(listener: Uploader.Listener?) {
        mAvailableSlots++
        if (mAvailableSlots > 0 && listener != null) {
            listener.onSlotAvailable(mAvailableSlots, mSlotsSize)
        }
    }


    //region Repository management methods
    private fun registerToRepository() {
        mUploaderRepository.setListener(this)
    }

    private fun unregisterFromRepository() {
        mUploaderRepository.setListener(null)
    }

    companion object {
        const val MAX_SLOT_SIZE = 10
        const val MIN_SLOT_SIZE = 1
    }
}
