/*
 * Declares fluent builders that gather a task's input, listener, validator, pre- and
 * post-processor and network settings, then turn them into loader tasks. The three type parameters
 * tie the pieces together: the validator and preprocessor must accept the same DataType as the
 * input, and the postprocessor must take both that DataType and the TaskResultType that the built
 * task yields.
 */
package belvonex.loaderManager.tasks

import belvonex.loaderManager.processors.PostProcessor
import belvonex.loaderManager.processors.PreProcessor
import belvonex.loaderManager.tasks.entities.NetworkTaskData
import belvonex.loaderManager.validation.Validator

/**
 * Builders of loader tasks, for one input or for several sharing the same setup.
 */
interface LoaderTaskBuilder {

    /**
     * Takes a list of inputs in place of one; build returns a list of tasks, all typed on the same
     * listener and result types.
     */
    interface MultiTaskBuilder<DataType : InputData, ListenerType : LoaderTask.Listener, TaskResultType : TaskResult> {
        fun datas(datas: List<DataType>): MultiTaskBuilder<DataType, ListenerType, TaskResultType>
        fun listener(listener: ListenerType): MultiTaskBuilder<DataType, ListenerType, TaskResultType>
        fun validator(validator: Validator<DataType>): MultiTaskBuilder<DataType, ListenerType, TaskResultType>
        fun preprocessor(preprocessor: PreProcessor<DataType>): MultiTaskBuilder<DataType, ListenerType, TaskResultType>
        fun postprocessor(postprocessor: PostProcessor<DataType, TaskResultType>): MultiTaskBuilder<DataType, ListenerType, TaskResultType>
        fun networkTaskData(networkTaskData: NetworkTaskData): MultiTaskBuilder<DataType, ListenerType, TaskResultType>
        fun build(): List<LoaderTask<TaskResultType, ListenerType>>
    }

    /**
     * Every setter returns the builder, so calls can be chained before build.
     */
    interface SingleTaskBuilder<DataType : InputData, ListenerType : LoaderTask.Listener, TaskResultType : TaskResult> {
        fun data(data: DataType): SingleTaskBuilder<DataType, ListenerType, TaskResultType>
        fun listener(listener: ListenerType): SingleTaskBuilder<DataType, ListenerType, TaskResultType>
        fun validator(validator: Validator<DataType>): SingleTaskBuilder<DataType, ListenerType, TaskResultType>
        fun preprocessor(preprocessor: PreProcessor<DataType>): SingleTaskBuilder<DataType, ListenerType, TaskResultType>
        fun postprocessor(postprocessor: PostProcessor<DataType, TaskResultType>): SingleTaskBuilder<DataType, ListenerType, TaskResultType>
        fun networkTaskData(networkTaskData: NetworkTaskData): SingleTaskBuilder<DataType, ListenerType, TaskResultType>
        fun build(): LoaderTask<TaskResultType, ListenerType>
    }
}
