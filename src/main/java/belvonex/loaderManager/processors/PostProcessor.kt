package belvonex.loaderManager.processors

/**
 * Work done on a task's data once it is loaded (e.g. deleting a temporary file).
 */
interface PostProcessor<DataType, TaskResultType> {

    fun isProcessable(data: DataType): Boolean

    fun process(data: DataType, taskResult: TaskResultType, listener: Listener<DataType, TaskResultType>)

    interface Listener<DataType, TaskResultType> {
        fun onPostProcessSuccess(data: DataType, taskResult: TaskResultType)
        fun onPostProcessFailed()
    }
}
