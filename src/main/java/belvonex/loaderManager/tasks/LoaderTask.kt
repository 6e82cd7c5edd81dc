package belvonex.loaderManager.tasks

import belvonex.loaderManager.tasks.entities.TaskProgression

/**
 * Generic Loader Task interface
 */
interface LoaderTask<TaskResultType : TaskResult, TaskListenerType: LoaderTask.Listener> {
    /**
     * None of these states sets isTaskTerminated. That flag is separate and is set only by
     * onTaskTerminated().
     */
    enum class TaskStatus {
        NOT_STARTED,
        PRE_PROCESSING,
        QUEUED,
        IN_PROGRESS,
        COMPLETED,
        POST_PROCESSING,
        INVALIDATED,
        FAILED,
        CANCELED
    }

    enum class TaskFailureCause {
        UNKNOWN,
        SERVER_ERROR, //The server replied with an error
        NETWORK_ERROR, //This involves errors like the network timing out or the API loosing connection to the server
        PRE_PROCESSING_ERROR,
        POST_PROCESSING_ERROR
    }

    interface Listener {
        //Marker interface to hide child Listeners
    }

    val creationTime: Long
    val taskId: Long
    val startTime: Long
    val endTime: Long
    val status: TaskStatus
    var taskListener: TaskListenerType?
    val taskProgression: TaskProgression
    /**
     * Null until a result is set. postProcessTask() throws if it is still null.
     */
    val taskResult: TaskResultType?
    val isTaskTerminated : Boolean
}
