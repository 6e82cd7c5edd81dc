package belvonex.loaderManager.processors

/**
 * Work done on a task's data before it is loaded (e.g. resizing an image).
 */
interface PreProcessor<DataType> {

    fun isProcessable(data: DataType): Boolean

    /**
     * Reports the processed data, or the failure, to the listener.
     */
    fun process(data: DataType, listener: Listener<DataType>)

    interface Listener<DataType> {
        fun onPreProcessSuccess(data: DataType)
        fun onPreProcessFailed()
    }
}
