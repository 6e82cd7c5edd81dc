/*
 * Adapts the generic loader task to uploads by relaying each lifecycle callback to an optional
 * UploaderTask.Listener. The constructor hands the input, validator, processors, transaction and
 * network data to the InternalLoaderTask base, along with a fresh TaskProgression. Each override
 * runs the base handling first and only then notifies the listener, so the listener sees state the
 * base has already updated. The result and task id come from the base through mTaskResult and
 * taskId.
 */
package belvonex.uploaderManager.domain.tasks

import belvonex.loaderManager.processors.PostProcessor
import belvonex.loaderManager.processors.PreProcessor
import belvonex.loaderManager.tasks.InputData
import belvonex.loaderManager.tasks.InternalLoaderTask
import belvonex.loaderManager.tasks.LoaderTask
import belvonex.loaderManager.tasks.entities.NetworkTaskData
import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.loaderManager.tasks.entities.Transaction
import belvonex.loaderManager.validation.Validator
import belvonex.uploaderManager.domain.manager.UploaderManager
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult
import belvonex.uploaderManager.domain.uploader.entities.FileUpload

internal class InternalUploaderTask(
    taskListener: UploaderTask.Listener? = null,
    fileValidator: Validator<InputData>? = null,
    preprocessor: PreProcessor<InputData>? = null,
    postprocessor: PostProcessor<InputData, UploaderTaskResult>? = null,
    data: InputData,
    transaction: Transaction,
    networkTaskData: NetworkTaskData
) : UploaderTask, PreProcessor.Listener<InputData>, PostProcessor.Listener<InputData, UploaderTaskResult>, InternalLoaderTask<InputData, UploaderManager.Listener, UploaderTaskResult, UploaderTask.Listener>(
    data,
    fileValidator,
    preprocessor,
    postprocessor,
    transaction,
    TaskProgression(),
    null,
    networkTaskData


) {

    /**
     * Mutable, so the listener can be swapped or cleared after construction; every callback below
     * reads it at call time, and a null value silences notifications.
     */
    override var taskListener: UploaderTask.Listener? = taskListener


    /**
     * Builds a new FileUpload on each call from the base's current input, task id and network
     * data.
     */
    fun getFileUpload(): FileUpload {
            return FileUpload(data,taskId,networkTaskData)
    }

    override fun onTaskStarted() {
        super.onTaskStarted()
        taskListener?.onTaskStarted(this)
    }

    /**
     * The !! relies on the base having stored mTaskResult before it signals completion; if the
     * result is null, this throws after super runs and the listener is never called.
     */
    override fun onTaskDone() {
        super.onTaskDone()
        taskListener?.onTaskDone(this, mTaskResult!!)
    }

    override fun onTaskFailed(cause: LoaderTask.TaskFailureCause) {
        super.onTaskFailed(cause)
        taskListener?.onTaskFailed(this, cause)
    }

    override fun onTaskCanceled() {
        super.onTaskCanceled()
        taskListener?.onTaskCanceled(this)
    }

    override fun onTaskProgressed(taskProgression: TaskProgression) {
        super.onTaskProgressed(taskProgression)
        taskListener?.onTaskProgress(this, taskProgression)
    }


    /**
     * Validation failure reaches the listener as onTaskRejected, carrying the validator's verdict.
     */
    override fun onTaskInvalidated(validity: Validator.Validity) {
        super.onTaskInvalidated(validity)
        taskListener?.onTaskRejected(this, validity)
    }

    override fun onTaskPreProcessing() {
        super.onTaskPreProcessing()
        taskListener?.onTaskPreProcessing(this)
    }

    override fun onTaskPostProcessing() {
        super.onTaskPostProcessing()
        taskListener?.onTaskPostProcessing(this)
    }

    /**
     * Returns a copy, so callers cannot alter the stored result; it is null until the base sets
     * mTaskResult.
     */
    override val taskResult: UploaderTaskResult? get() {
        return mTaskResult?.copy()
    }

}
