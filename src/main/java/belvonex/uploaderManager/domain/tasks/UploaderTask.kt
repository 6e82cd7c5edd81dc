/*
 * Public contract for upload tasks, fixing LoaderTask's result type to UploaderTaskResult and its
 * listener type to the nested Listener.
 */
package belvonex.uploaderManager.domain.tasks

import belvonex.loaderManager.tasks.LoaderTask
import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.loaderManager.validation.Validator
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult

interface UploaderTask : LoaderTask<UploaderTaskResult, UploaderTask.Listener> {

    /**
     * Every callback receives the task itself, so one listener can serve several tasks, as
     * MultiTaskBuilder arranges by sharing one listener across all the tasks it builds.
     */
    interface Listener : LoaderTask.Listener {
        fun onTaskDone(loaderTask: UploaderTask, taskResult: UploaderTaskResult)
        fun onTaskFailed(loaderTask: UploaderTask, cause: LoaderTask.TaskFailureCause)
        fun onTaskCanceled(loaderTask: UploaderTask)
        fun onTaskProgress(loaderTask: UploaderTask, taskProgress: TaskProgression)
        fun onTaskStarted(loaderTask: UploaderTask)
        fun onTaskRejected(loaderTask: UploaderTask, validity: Validator.Validity)
        fun onTaskPreProcessing(loaderTask: UploaderTask)
        fun onTaskPostProcessing(loaderTask: UploaderTask)
    }

}
