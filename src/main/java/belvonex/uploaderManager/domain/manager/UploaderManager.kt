package belvonex.uploaderManager.domain.manager

import belvonex.loaderManager.LoaderManager
import belvonex.loaderManager.tasks.InternalLoaderTask
import belvonex.uploaderManager.domain.report.UploaderReport
import belvonex.uploaderManager.domain.tasks.UploaderTask
import belvonex.uploaderManager.domain.uploader.Uploader

/**
 * Queues upload tasks, hands them to the uploader as slots free up, and follows each one until it
 * ends (done, failed, canceled or rejected).
 */
interface UploaderManager : LoaderManager, Uploader.Listener, InternalLoaderTask.InternalTaskListener {

    /**
     * Must be an UploaderManager.Listener.
     */
    var mListener: LoaderManager.Listener?

    fun setListener(listener: LoaderManager.Listener?)

    fun addTask(task: UploaderTask)

    fun addTasks(tasks: List<UploaderTask>)

    /**
     * Only a terminated task can be removed.
     */
    fun removeTask(taskId: Long)

    /**
     * Starts again every failed or canceled task.
     */
    fun retryTasks(listener: UploaderTask.Listener?)

    fun retryTask(taskId: Long, listener: UploaderTask.Listener?)

    fun getTask(taskId: Long): UploaderTask?

    fun getReport(): UploaderReport

    fun cancel(taskId: Long)

    fun cancelAll()

    /**
     * Number of tasks not terminated yet.
     */
    fun getCount(): Int

    fun clearQueue()

    fun reset()

    fun release()

    interface Listener : LoaderManager.Listener {
        /**
         * A task was added while none was active.
         */
        fun onUploadManagerStart()

        /**
         * The last active task has terminated.
         */
        fun onUploadManagerDone()
    }
}
