package belvonex.uploaderManager.domain.uploader;

import belvonex.loaderManager.tasks.entities.TaskProgression;
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult;
import belvonex.uploaderManager.domain.uploader.entities.FileUpload;

/**
 * Runs uploads in a fixed number of parallel slots; each upload takes one slot until it ends.
 * Declared in Java so that Kotlin callers can read getHasAvailableSlot() as hasAvailableSlot.
 */
public interface Uploader {

    enum UploaderFailureCause {
        NETWORK_ERROR,
        SERVER_ERROR,
        UNKNOWN
    }

    interface Listener {
        void onSlotAvailable(int freeSlots, int slotSize);

        void onUploadStart(long taskId);

        void onUploadProgress(long taskId, TaskProgression taskProgress);

        void onUploadSuccess(long taskId, UploaderTaskResult result);

        void onUploadFailed(long taskId, UploaderFailureCause cause);

        void onUploadCanceled(long taskId);
    }

    boolean getHasAvailableSlot();

    int getAvailableSlots();

    int getSlotSize();

    void startTask(FileUpload fileUpload);

    void cancelTask(long taskId);

    /**
     * Null stops the notifications.
     */
    void setListener(Listener listener);
}
