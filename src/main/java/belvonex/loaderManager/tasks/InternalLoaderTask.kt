package belvonex.loaderManager.tasks

import com.soywiz.klock.DateTime

import belvonex.loaderManager.LoaderManager
import belvonex.loaderManager.processors.PostProcessor
import belvonex.loaderManager.processors.PreProcessor
import belvonex.loaderManager.tasks.entities.NetworkTaskData
import belvonex.loaderManager.tasks.entities.TaskProgression
import belvonex.loaderManager.tasks.entities.Transaction
import belvonex.loaderManager.validation.Validator

/**
 * Tracks status and a terminated flag. Once onTaskTerminated() runs, every onTask* hook throws
 * until reset() is called.
 */
abstract class InternalLoaderTask<DataType : InputData, LoaderManagerListenerType: LoaderManager.Listener, TaskResultType: TaskResult, LoaderTaskListenerType: LoaderTask.Listener>(
        private var mData: DataType,
        private val mValidator: Validator<DataType>? = null,
        private val mPreprocessor: PreProcessor<DataType>? = null,
        private val mPostprocessor: PostProcessor<DataType, TaskResultType>? = null,
        private val mTransaction: Transaction,
        private val mTaskProgression: TaskProgression,
        protected var mTaskResult: TaskResultType? = null, //internal use: result of the Task operation
        val networkTaskData: NetworkTaskData,
        var mInternalTaskListener: InternalTaskListener? = null
): LoaderTask<TaskResultType, LoaderTaskListenerType>, PreProcessor.Listener<DataType>, PostProcessor.Listener<DataType, TaskResultType> {

    /**
     * Cleared by reset(), so it must be set again before the task is reused.
     */
    protected var mListener: LoaderManagerListenerType? = null

    private var mStatus: LoaderTask.TaskStatus
    private var mIsTerminated: Boolean

    init {
        mIsTerminated = false
        mStatus = LoaderTask.TaskStatus.NOT_STARTED
    }

    val data : DataType
        get() = mData

    override val creationTime: Long
        get() = mTransaction.creationTime

    override val taskId: Long
        get() = mTransaction.id

    override val startTime: Long
        get() = mTransaction.startTime

    override val endTime: Long
        get() = mTransaction.endTime

    override val status: LoaderTask.TaskStatus
        get() = mStatus

    override val taskProgression: TaskProgression
        get() = mTaskProgression.copy()

    override val isTaskTerminated: Boolean
        get() = mIsTerminated

    /**
     * Clears only per-run state, so the same task can run again. Times and progression go back to
     * -1, which marks them as unset. Both listeners are dropped.
     */
    fun reset(){
        //mData is not reset
        //mValidator is not reset
        //mPreprocessor is not reset
        //mPostprocessor is not reset
        mIsTerminated = false
        mStatus = LoaderTask.TaskStatus.NOT_STARTED
        mTaskResult = null
        mTransaction.startTime = -1
        mTransaction.endTime = -1
        mTaskProgression.percent = -1
        mTaskProgression.size = -1
        mTaskProgression.totalSize = -1
        mListener = null
        mInternalTaskListener = null
    }

    //-------------------------------

    //Internal Update methods
    open fun onTaskPreProcessing(){
        checkNotTerminated("onTaskPreProcessing")
        updateStatus(LoaderTask.TaskStatus.PRE_PROCESSING)
    }

    open fun onTaskPostProcessing(){
        checkNotTerminated("onTaskPostProcessing")
        updateStatus(LoaderTask.TaskStatus.POST_PROCESSING)
    }

    open fun onTaskReady(){
        checkNotTerminated("onTaskReady")
        updateStatus(LoaderTask.TaskStatus.QUEUED)
    }

    open fun onTaskStarted(){
        checkNotTerminated("onTaskStarted")
        updateStatus(LoaderTask.TaskStatus.IN_PROGRESS)
        // Stamped in unix milliseconds as the task enters IN_PROGRESS. reset() puts it back to -1.
        mTransaction.startTime = DateTime.now().unixMillisLong
    }

    open fun onTaskProgressed(taskProgression: TaskProgression){
        checkNotTerminated("onTaskProgressed")
        updateProgression(taskProgression)
    }

    open fun onTaskCanceled(){
        checkNotTerminated("onTaskCanceled")
        updateStatus(LoaderTask.TaskStatus.CANCELED)
    }

    open fun onTaskDone(){
        checkNotTerminated("onTaskDone")
        updateStatus(LoaderTask.TaskStatus.COMPLETED)
    }

    open fun onTaskFailed(cause: LoaderTask.TaskFailureCause){
        checkNotTerminated("onTaskFailed")
        updateStatus(LoaderTask.TaskStatus.FAILED)
    }

    open fun onTaskInvalidated(validity: Validator.Validity){
        checkNotTerminated("onTaskInvalidated")
        updateStatus(LoaderTask.TaskStatus.INVALIDATED)
    }

    /**
     * A second call throws, because the flag is checked before it is set. endTime is stamped only
     * here.
     */
    open fun onTaskTerminated(){
        checkNotTerminated("onTaskTerminated")
        mIsTerminated = true
        mTransaction.endTime = DateTime.now().unixMillisLong
    }

    fun setResult(taskResult: TaskResultType){
        mTaskResult = taskResult
    }

    //------------------------

    //Validation
    fun validateTask(): Validator.Validity {
        mValidator?.let {
            val validity = it.validate(data)
            // A null validity is treated as valid and falls through to the default.
            if(validity != null){
                return validity
            }
        }

        return DefaultFileValidity()
    }

    /**
     * Preprocess Task according to the optional PreProcessor object set to the Task constructor
     * Note that there's 3 possible results:
     * - PreProcess started: it returns true and notify InternalTaskListener
     * - PreProcesser is null: it returns false and no listener is notified
     * - PreProcess is not applicable: it returns false and no listener is notified
     * @return Flag indicating if preprocessing was started (Boolean)
     */
    fun preProcessTask(): Boolean {
        // Status becomes PRE_PROCESSING before process() runs, so it is already set if the
        // callback arrives during the call. On a terminated task this throws and process() is
        // never called.
        mPreprocessor?.let { preprocessor ->
            if (preprocessor.isProcessable(data)) {
                //PreProcess Start state
                onTaskPreProcessing()
                preprocessor.process(data, this)
                return true
            }
        }
        return false
    }

    /**
     * PostProcess Task according to the optional PostProcessor object set to the Task constructor
     * Note that there's 3 possible results:
     * - PostProcess started: it returns true and notify InternalTaskListener
     * - PostProcesser is null: it returns false and no listener is notified.
     * - PostProcess is not applicable: it returns false and no listener is notified.
     * Note: A runtime exception will be thrown if taskResult is null
     * @return true - started, false - not available or not aplicable, exception - result null
     */
    fun postProcessTask(): Boolean {
        // Reads the taskResult property, not mTaskResult. A null result throws before any status
        // change or processor call.
        val result = taskResult ?: throw RuntimeException("InternalLoaderTask - postProcessTask(): Error! taskResult must NOT be null!")

        mPostprocessor?.let { postprocessor ->
            if (postprocessor.isProcessable(data)) {
                onTaskPostProcessing()
                postprocessor.process(data, result, this)
                return true
            }
        }

        return false
    }

    //PreProcess - Callback
    override fun onPreProcessSuccess(data: DataType) {
        // The preprocessor may hand back different data. It replaces mData, so validation and
        // post-processing see the new value.
        this.mData = data
        mInternalTaskListener?.onPreprocessDone(mTransaction.id)
    }

    override fun onPreProcessFailed() {
        // Only the listener is told. The status stays PRE_PROCESSING.
        mInternalTaskListener?.onPreprocessFailed(mTransaction.id)
    }

    //PostProcess - Callback
    override fun onPostProcessSuccess(data: DataType, taskResult: TaskResultType) {
        this.mData = data
        // Both data and result are replaced by what the postprocessor returns.
        this.mTaskResult = taskResult
        mInternalTaskListener?.onPostprocessDone(mTransaction.id)
    }

    override fun onPostProcessFailed() {
        mInternalTaskListener?.onPostprocessFailed(mTransaction.id)
    }

    //Updates
    private fun updateProgression(taskProgression: TaskProgression){
        // Fields are copied into the held instance rather than swapping the reference.
        mTaskProgression.percent = taskProgression.percent
        mTaskProgression.size = taskProgression.size
        mTaskProgression.totalSize = taskProgression.totalSize
    }

    private fun updateStatus(status: LoaderTask.TaskStatus){
        mStatus = status
    }

    private fun checkNotTerminated(methodName: String){
        if(isTaskTerminated){
            throw RuntimeException("InternalLoaderTask - $methodName(): Task error ($taskId)! Task must NOT be terminated!")
        }
    }

    //Internal listener
    interface InternalTaskListener {
        /**
         * Every callback is keyed by the transaction id, which is the same value as taskId.
         */
        fun onPreprocessDone(taskId: Long)
        fun onPreprocessFailed(taskId: Long)
        fun onPostprocessDone(taskId: Long)
        fun onPostprocessFailed(taskId: Long)
    }

}
