/*
 * Tracks upload tasks through four lists (not ready, queued, uploading, closed) plus an id map,
 * and drives them with the Uploader. A task added with addTask is registered, validated and
 * preprocessed, then queued. It is handed to the uploader when a slot is free, and the uploader's
 * callbacks move it to uploading and finally to closed. The manager listener gets a start
 * notification when the first active task is added and a done notification when the active count
 * drops back to zero. The manager becomes the uploader's listener at construction, and release
 * detaches it from the uploader and from every task.
 */
package belvonex.uploaderManager.domain.manager

import belvonex.loaderManager.LoaderManager
import belvonex.loaderManager.tasks.LoaderTask.TaskFailureCause
import belvonex.loaderManager.tasks.LoaderTask.TaskStatus
import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.loaderManager.validation.Validator.Validity
import belvonex.loaderManager.validation.Validator.ValidityStatus
import belvonex.uploaderManager.domain.report.UploaderReport
import belvonex.uploaderManager.domain.tasks.InternalUploaderTask
import belvonex.uploaderManager.domain.tasks.UploaderTask
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult
import belvonex.uploaderManager.domain.uploader.Uploader
import belvonex.uploaderManager.domain.uploader.Uploader.UploaderFailureCause
import tools.Logger

/**
 * When mLogger is null, every log call is skipped; logging never changes control flow.
 */
class DefaultUploaderManager(private val mUploader: Uploader, private val mLogger: Logger?) : UploaderManager {

    /**
     * The start and done notifications cast this to UploaderManager.Listener with `as`, so any
     * non-null listener of another LoaderManager.Listener type makes them throw
     * ClassCastException.
     */
    override var mListener: LoaderManager.Listener? = null

    /**
     * Holds tasks the uploader has reported as started, until they succeed, fail or are canceled.
     */
    private val mUploadingTasks = ArrayList<InternalUploaderTask>(0)
    /**
     * Holds terminated tasks (done, failed, canceled or invalid) so they can be retried or
     * removed; they stay until removeTask, retryTask or a reset.
     */
    private val mClosedTasks = ArrayList<InternalUploaderTask>(0)
    /**
     * Holds tasks that were just added and are still being validated or preprocessed.
     */
    private val mNotReadyTasks = ArrayList<InternalUploaderTask>(0)
    /**
     * Holds ready tasks waiting for a slot, in insertion order, which makes the upload order first
     * in, first out.
     */
    private val mQueuedTasks = ArrayList<InternalUploaderTask>(0)
    /**
     * Holds every task that has not been removed, active or closed, and every callback looks tasks
     * up here; a second task with the same taskId replaces the map entry.
     */
    private val mTaskIdToTaskMap: HashMap<Long, InternalUploaderTask> = HashMap(0)

    companion object {
        const val TAG = "DefaultUploaderManager"
    }

    init {
        // Because registration happens here, uploader callbacks can reach this manager as soon as
        // it is constructed.
        registerToUploader()
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //   UploaderManagerInterface
    ///////////////////////////////////////////////////////////////////////////////////////

    override fun addTask(task: UploaderTask) {
        // Any UploaderTask that is not an InternalUploaderTask makes this cast throw
        // ClassCastException.
        val internalTask = task as InternalUploaderTask
        // The task is registered before validation, so an invalid task still ends up in the closed
        // list and the map, where it can be retried or removed.
        onNewTaskAdded(internalTask)
        val validity: Validity = internalTask.validateTask()
        if (validity.status == ValidityStatus.VALID) {
            start(internalTask)
        } else {
            onTaskInvalidated(internalTask, validity)
        }
    }

    private fun start(internalLoaderTask: InternalUploaderTask) {
        // A false result means there is nothing to preprocess, so the task is ready at once; a
        // true result leaves readiness to onPreprocessDone or onPreprocessFailed.
        if (!internalLoaderTask.preProcessTask()) {
            onTaskReady(internalLoaderTask)
        }
    }

    override fun addTasks(tasks: List<UploaderTask>) {
        for (loaderTask in tasks) {
            addTask(loaderTask)
        }
    }

    override fun removeTask(taskId: Long) {
        val internalTask = mTaskIdToTaskMap[taskId]
        if (internalTask == null) {
            mLogger?.e(TAG, "removeTask(): ERROR - UNABLE to remove task $taskId! Cause: Task NOT found.")
            return
        }
        // Only closed tasks can be removed, so active lists never hold a task that is missing from
        // the map.
        if (!internalTask.isTaskTerminated) {
            mLogger?.e(TAG, "removeTask(): ERROR - UNABLE to remove task $taskId! Cause: Task MUST be terminated.")
            return
        }
        mClosedTasks.remove(internalTask)
        mTaskIdToTaskMap.remove(internalTask.taskId)
    }

    override fun retryTasks(listener: UploaderTask.Listener?) {
        // Works on a snapshot, because retryTask removes entries from mClosedTasks while the loop
        // runs. Closed tasks that are not FAILED or CANCELED are skipped with an error log and
        // stay closed.
        val tasks = ArrayList(mClosedTasks)
        try {
            for (task in tasks) {
                retryTask(task.taskId, listener)
            }
        } finally {
            tasks.clear()
        }
    }

    override fun retryTask(taskId: Long, listener: UploaderTask.Listener?) {
        val internalTask = mTaskIdToTaskMap[taskId]
        if (internalTask == null) {
            mLogger?.e(TAG, "retryTask(): ERROR - UNABLE to restart task $taskId! Cause: Task NOT found.")
            return
        }
        if (internalTask.status != TaskStatus.FAILED && internalTask.status != TaskStatus.CANCELED) {
            mLogger?.e(
                TAG,
                "retryTask(): ERROR - UNABLE to restart task $taskId! " + "Cause: Task status MUST be FAILED or CANCELED. " + "Current status: ${internalTask.status}"
            )
            return
        }
        // After the reset, the task is taken out of the closed list and the map so that addTask
        // can register it from scratch. The given listener replaces the old one, even when it is
        // null.
        internalTask.reset()
        mClosedTasks.remove(internalTask)
        mTaskIdToTaskMap.remove(internalTask.taskId)
        internalTask.taskListener = listener
        addTask(internalTask)
    }

    override fun getTask(taskId: Long): UploaderTask? {
        val task = mTaskIdToTaskMap[taskId]
        if (task == null) {
            mLogger?.e(TAG, "getTask() - returned null. Cause: Wrong or unknown taskId ($taskId)! ")
        }
        return task
    }

    override fun getReport(): UploaderReport {
        return buildReport()
    }

    override fun cancel(taskId: Long) {
        val loaderTask = mTaskIdToTaskMap[taskId]
        if (loaderTask == null) {
            mLogger?.e(TAG, "Cancel() - Failed. Cause: Wrong or unknown taskId ($taskId)! ")
            return
        }
        when {
            mNotReadyTasks.contains(loaderTask) -> {
                onTaskCanceled(loaderTask)
            }
            mQueuedTasks.contains(loaderTask) -> {
                onTaskCanceled(loaderTask)
            }
            mUploadingTasks.contains(loaderTask) -> {
                cancelUpload(loaderTask)
            }
            mClosedTasks.contains(loaderTask) -> {
                mLogger?.w(TAG, ": Cancel() - Failed. taskId (${loaderTask.taskId}) already closed. " + "Status: ${loaderTask.status.name}")
            }
            else -> {
                mLogger?.e(TAG, ": Cancel() - Failed. taskId (${loaderTask.taskId}) NOT found!")
            }
        }
    }

    override fun cancelAll() {
        // Queued tasks are canceled first, so any slot freed by a canceled upload finds no queued
        // task to start. Tasks still in preprocessing are not canceled here.
        cancelQueuedTask()
        cancelUploads()
    }

    override fun getCount(): Int {
        // Counts active tasks only; closed ones are excluded.
        return getAllActiveTasksCount()
    }

    override fun clearQueue() {
        // Running uploads are left untouched.
        cancelQueuedTask()
        cancelNotStartedTasks()
    }

    override fun reset() {
        if (!isAllActiveTasksDone()) {
            throw RuntimeException("DefaultUploaderManager - reset() method can ONLY be called when all tasks are done.")
        }
        doReset()
    }

    override fun release() {
        // Clearing the listener first means nothing is notified during teardown. Detaching every
        // task keeps late preprocess or postprocess callbacks from hitting the now empty map,
        // where the `!!` lookups would throw.
        setListener(null)
        for (task in mTaskIdToTaskMap.values) {
            unregisterFromTaskNotifications(task)
        }
        doReset()
        unregisterFromUploader()
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //   Uploader.Listener
    ///////////////////////////////////////////////////////////////////////////////////////

    override fun onSlotAvailable(freeSlots: Int, slotSize: Int) {
        // At most one queued task starts per call, whatever freeSlots says.
        if (freeSlots > 0) {
            startNextUpload()
        } else {
            mLogger?.e(TAG, " : onSlotAvailable() - freeSlots arg is 0, should be at least 1 (freeSlots = $freeSlots, slotSize = $slotSize)")
        }
    }

    override fun onUploadStart(taskId: Long) {
        // Throws NullPointerException if the uploader reports an id that was removed or reset.
        val internalTask = mTaskIdToTaskMap[taskId]!!
        internalTask.onTaskStarted()
        // The move happens only if the task's status is IN_PROGRESS after onTaskStarted; otherwise
        // a warning is logged and the task stays queued.
        moveTaskToUploadingList(internalTask)
    }

    override fun onUploadProgress(taskId: Long, taskProgress: TaskProgression) {
        // Progress for unknown ids is silently ignored, unlike the other uploader callbacks.
        val internalTask = mTaskIdToTaskMap[taskId]
        if (internalTask != null) {
            internalTask.onTaskProgressed(taskProgress.copy())
        }
    }

    override fun onUploadSuccess(taskId: Long, result: UploaderTaskResult) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        internalTask.setResult(result.copy())
        // A false result means there is no postprocessing, so the task succeeds here; otherwise
        // onPostprocessDone or onPostprocessFailed finishes it.
        if (!internalTask.postProcessTask()) {
            onTaskSuccess(internalTask)
        }
    }

    override fun onUploadFailed(taskId: Long, cause: UploaderFailureCause) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        // Maps the uploader's failure cause to a task failure cause before terminating the task.
        onTaskFailed(internalTask, cause.convertUploaderFailureCause())
    }

    override fun onUploadCanceled(taskId: Long) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        onTaskCanceled(internalTask)
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //   InternalTaskListener
    ///////////////////////////////////////////////////////////////////////////////////////

    override fun onPreprocessDone(taskId: Long) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        // onTaskReady ignores tasks already terminated, such as one canceled while it was
        // preprocessing.
        onTaskReady(internalTask)
    }

    override fun onPreprocessFailed(taskId: Long) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        onTaskFailed(internalTask, TaskFailureCause.PRE_PROCESSING_ERROR)
    }

    override fun onPostprocessDone(taskId: Long) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        onTaskSuccess(internalTask)
    }

    override fun onPostprocessFailed(taskId: Long) {
        val internalTask = mTaskIdToTaskMap[taskId]!!
        onTaskFailed(internalTask, TaskFailureCause.POST_PROCESSING_ERROR)
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //   Private methods
    ///////////////////////////////////////////////////////////////////////////////////////

    private fun doReset() {
        // Only the lists and map are cleared. Task listeners and statuses are untouched, and no
        // done notification is sent.
        mNotReadyTasks.clear()
        mClosedTasks.clear()
        mUploadingTasks.clear()
        mQueuedTasks.clear()
        mTaskIdToTaskMap.clear()
        mLogger?.i(TAG, " : reset() - All taskLists have been reset")
    }

    private fun buildReport(): UploaderReport {
        var completed = 0
        var failed = 0
        var canceled = 0
        var progressing = 0
        var other = 0
        // The size includes closed tasks as well as active ones.
        val size = mTaskIdToTaskMap.size
        val tasks = ArrayList(mTaskIdToTaskMap.values)
        try {
            for (task in tasks) {
                // Example: two completed, one uploading and one queued task give completed=2,
                // progressing=1, other=1 and size=4. QUEUED and any other unlisted status count as
                // other.
                when (task.status) {
                    TaskStatus.COMPLETED -> completed++
                    TaskStatus.CANCELED -> canceled++
                    TaskStatus.FAILED -> failed++
                    TaskStatus.IN_PROGRESS -> progressing++
                    else -> other++
                }
            }
        } finally {
            tasks.clear()
        }
        // The argument order differs from the counting order above, so keep it aligned with
        // UploaderReport's parameters.
        return UploaderReport(
            completed, progressing, other, canceled, failed, size
        )
    }

    private fun startNextUpload() {
        if (mUploader.hasAvailableSlot) {
            // The chosen task keeps its QUEUED status and stays in mQueuedTasks until
            // onUploadStart moves it.
            val nextQueuedTask = getNextQueuedTask()
            if (nextQueuedTask != null) {
                mUploader.startTask(nextQueuedTask.getFileUpload())
            }
        }
    }

    private fun cancelUploads() {
        // Works on a snapshot, because the uploader's cancel callbacks can change mUploadingTasks
        // during the loop.
        val tasks = ArrayList(mUploadingTasks)
        try {
            for (task in tasks) {
                cancelUpload(task)
            }
        } finally {
            tasks.clear()
        }
    }

    private fun cancelUpload(internalLoaderTask: InternalUploaderTask) {
        // This only asks the uploader to stop; the task is terminated when onUploadCanceled
        // arrives.
        mUploader.cancelTask(internalLoaderTask.taskId)
    }

    private fun notifyStarted() {
        if (mListener != null) {
            (mListener as UploaderManager.Listener).onUploadManagerStart()
        }
    }

    private fun notifyTerminated() {
        if (mListener != null) {
            (mListener as UploaderManager.Listener).onUploadManagerDone()
        }
    }

    private fun checkIfLastTaskAndNotify() {
        // Called after every termination, so the done notification fires exactly when the last
        // active task closes.
        if (isAllActiveTasksDone()) {
            notifyTerminated()
        }
    }

    private fun registerToUploader() {
        mUploader.setListener(this)
    }

    private fun unregisterFromUploader() {
        mUploader.setListener(null)
    }

    private fun onNewTaskAdded(internalLoaderTask: InternalUploaderTask) {
        // Checked before the task is added, while the count can still be zero. Example: retrying
        // one closed task while nothing is active sends a fresh start notification.
        if (getAllActiveTasksCount() == 0) {
            notifyStarted()
        }
        registerToTaskNotifications(internalLoaderTask)
        mTaskIdToTaskMap[internalLoaderTask.taskId] = internalLoaderTask
        mNotReadyTasks.add(internalLoaderTask)
    }

    private fun onTaskFailed(loaderTask: InternalUploaderTask, cause: TaskFailureCause) {
        loaderTask.onTaskFailed(cause)
        onTaskTerminated(loaderTask)
    }

    private fun onTaskCanceled(taskLoader: InternalUploaderTask) {
        taskLoader.onTaskCanceled()
        onTaskTerminated(taskLoader)
    }

    private fun onTaskInvalidated(task: InternalUploaderTask, fileValidity: Validity) {
        task.onTaskInvalidated(fileValidity)
        onTaskTerminated(task)
    }

    private fun onTaskTerminated(internalLoaderTask: InternalUploaderTask) {
        // The order matters. The task is told it ended, detached so later task callbacks cannot
        // reach the manager, and moved to closed before the count check; otherwise it would still
        // count as active and the done notification would not fire.
        internalLoaderTask.onTaskTerminated()
        unregisterFromTaskNotifications(internalLoaderTask)
        moveTaskToClosedList(internalLoaderTask)
        checkIfLastTaskAndNotify()
    }

    private fun onTaskReady(internalLoaderTask: InternalUploaderTask) {
        // A task canceled during preprocessing is already closed, and without this return it would
        // be queued again.
        if (internalLoaderTask.isTaskTerminated) {
            return
        }
        internalLoaderTask.onTaskReady()
        moveTaskToQueueList(internalLoaderTask)
        // Tries to start at once if the uploader has a free slot, instead of waiting for
        // onSlotAvailable.
        startNextUpload()
    }

    private fun onTaskSuccess(internalLoaderTask: InternalUploaderTask) {
        internalLoaderTask.onTaskDone()
        onTaskTerminated(internalLoaderTask)
    }

    private fun moveTaskToUploadingList(internalLoaderTask: InternalUploaderTask) {
        if (internalLoaderTask.status == TaskStatus.IN_PROGRESS) {
            mQueuedTasks.remove(internalLoaderTask)
            mUploadingTasks.add(internalLoaderTask)
        } else {
            mLogger?.w(TAG, "moveTaskToUploadingList(): moveTaskToQueueList FAILED! " + "Cause: Task status MUST BE 'IN_PROGRESS'. " + "Current status: ${internalLoaderTask.status}")
        }
    }

    private fun moveTaskToQueueList(internalLoaderTask: InternalUploaderTask) {
        // If the status is anything other than QUEUED, the task stays in the not-ready list and
        // only a warning is logged.
        if (internalLoaderTask.status == TaskStatus.QUEUED) {
            mNotReadyTasks.remove(internalLoaderTask)
            mQueuedTasks.add(internalLoaderTask)
        } else {
            mLogger?.w(TAG, "moveTaskToQueueList(): moveTaskToQueueList FAILED! " + "Cause: Task status MUST BE 'NOT_STARTED'. " + "Current status: ${internalLoaderTask.status}")
        }
    }

    private fun moveTaskToClosedList(internalLoaderTask: InternalUploaderTask) {
        // Searches every active list rather than relying on the current status, since cancel and
        // failure can come from any stage.
        var found = false
        if (mNotReadyTasks.contains(internalLoaderTask)) {
            mNotReadyTasks.remove(internalLoaderTask)
            found = true
        }
        if (mQueuedTasks.contains(internalLoaderTask)) {
            mQueuedTasks.remove(internalLoaderTask)
            found = true
        }
        if (mUploadingTasks.contains(internalLoaderTask)) {
            mUploadingTasks.remove(internalLoaderTask)
            found = true
        }
        if (!found) {
            mLogger?.e(TAG, "moveTaskToClosedList(): Task not found in any active list !?!? TaskId: ${internalLoaderTask.taskId}")
        }
        // Keeps the closed list free of duplicates when a task is terminated twice.
        if (!mClosedTasks.contains(internalLoaderTask)) {
            mClosedTasks.add(internalLoaderTask)
        } else {
            mLogger?.e(TAG, "moveTaskToClosedList(): Task already in closedList !?!? TaskId: ${internalLoaderTask.taskId}")
        }
    }

    private fun getNextQueuedTask(): InternalUploaderTask? {
        // Returns the first QUEUED task in insertion order, or null when there is none.
        val tasks = ArrayList(mQueuedTasks)
        try {
            for (task in tasks) {
                if (task.status == TaskStatus.QUEUED) {
                    return task
                }
            }
            return null
        } finally {
            tasks.clear()
        }
    }

    private fun cancelNotStartedTasks() {
        // Works on a snapshot, because onTaskCanceled removes each task from mNotReadyTasks while
        // the loop runs.
        val tasks = ArrayList(mNotReadyTasks)
        try {
            for (task in tasks) {
                onTaskCanceled(task)
            }
        } finally {
            tasks.clear()
        }
    }

    private fun cancelQueuedTask() {
        // Works on a snapshot, because onTaskCanceled removes each task from mQueuedTasks while
        // the loop runs.
        val queuedTasks = ArrayList(mQueuedTasks)
        try {
            for (task in queuedTasks) {
                onTaskCanceled(task)
            }
        } finally {
            queuedTasks.clear()
        }
    }

    override fun setListener(listener: LoaderManager.Listener?) {
        mListener = listener
    }

    private fun registerToTaskNotifications(internalLoaderTask: InternalUploaderTask) {
        internalLoaderTask.mInternalTaskListener = this
    }

    private fun unregisterFromTaskNotifications(internalLoaderTask: InternalUploaderTask) {
        internalLoaderTask.mInternalTaskListener = null
    }

    private fun getAllActiveTasksCount(): Int {
        // Closed tasks are excluded, so an empty manager and one holding only closed tasks both
        // count as done.
        return mUploadingTasks.size + mQueuedTasks.size + mNotReadyTasks.size
    }

    private fun isAllActiveTasksDone(): Boolean {
        return getAllActiveTasksCount() == 0
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //   UTILS
    ///////////////////////////////////////////////////////////////////////////////////////

    private fun UploaderFailureCause.convertUploaderFailureCause(): TaskFailureCause {
        // Any uploader cause other than network or server errors becomes UNKNOWN.
        return when (this) {
            UploaderFailureCause.NETWORK_ERROR -> TaskFailureCause.NETWORK_ERROR
            UploaderFailureCause.SERVER_ERROR -> TaskFailureCause.SERVER_ERROR
            else -> TaskFailureCause.UNKNOWN
        }
    }
}
