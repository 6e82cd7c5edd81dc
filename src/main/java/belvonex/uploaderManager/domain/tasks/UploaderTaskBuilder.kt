/*
 * Fluent builders that produce InternalUploaderTask instances behind the UploaderTask interface.
 * Each setter stores its value and returns the builder for chaining, and build reads the stored
 * values. The input (data or datas) and networkTaskData are lateinit and must be set before build,
 * or reading them throws UninitializedPropertyAccessException. Listener, validator and processors
 * are optional and are passed as null when unset. Every task gets its own new Transaction.
 */
package belvonex.uploaderManager.domain.tasks

import belvonex.loaderManager.processors.PostProcessor
import belvonex.loaderManager.processors.PreProcessor
import belvonex.loaderManager.tasks.InputData
import belvonex.loaderManager.tasks.LoaderTaskBuilder
import belvonex.loaderManager.tasks.entities.NetworkTaskData
import belvonex.loaderManager.tasks.entities.Transaction
import belvonex.loaderManager.validation.Validator
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult

class UploaderTaskBuilder {

    /**
     * Builds one task per input item; the listener, validator, processors and network data are
     * shared by every task it builds.
     */
    class MultiTaskBuilder :
        LoaderTaskBuilder.MultiTaskBuilder<InputData, UploaderTask.Listener, UploaderTaskResult> {

        /**
         * Holds the caller's list reference, not a copy, so the list contents at build time decide
         * which tasks are built.
         */
        private lateinit var datas: List<InputData>
        private var listener: UploaderTask.Listener? = null
        private var validator: Validator<InputData>? = null
        private var preprocessor: PreProcessor<InputData>? = null
        private var postprocessor: PostProcessor<InputData, UploaderTaskResult>? = null
        private lateinit var networkTaskData: NetworkTaskData


        override fun datas(datas: List<InputData>): MultiTaskBuilder {
            this.datas=datas
            return this
        }

        override fun listener(listener: UploaderTask.Listener): MultiTaskBuilder {
            this.listener=listener
            return this
        }

        override fun validator(validator: Validator<InputData>): MultiTaskBuilder {
            this.validator=validator
            return this
        }

        override fun preprocessor(preprocessor: PreProcessor<InputData>): MultiTaskBuilder {
            this.preprocessor=preprocessor
            return this
        }

        override fun postprocessor(postprocessor: PostProcessor<InputData, UploaderTaskResult>): MultiTaskBuilder {
            this.postprocessor=postprocessor
            return this
        }

        override fun networkTaskData(networkTaskData: NetworkTaskData): MultiTaskBuilder {
            this.networkTaskData=networkTaskData
            return this
        }

        /**
         * Three inputs yield three tasks in the same order, each with a separate Transaction; an
         * empty list yields an empty result. Calling build again creates new task objects.
         */
        override fun build(): List<UploaderTask> {

            // Starts with zero capacity and grows as tasks are added.
            val tasksBuilt= ArrayList<UploaderTask>(0)
            datas.forEach {
                tasksBuilt.add(
                    InternalUploaderTask(
                        listener,
                        validator, preprocessor, postprocessor,
                        it,
                        Transaction(), networkTaskData
                    )
                )
            }

            return tasksBuilt

        }
    }


    /**
     * Same chain as MultiTaskBuilder, but build returns a single task for one input.
     */
    class SingleTaskBuilder :
        LoaderTaskBuilder.SingleTaskBuilder<InputData, UploaderTask.Listener, UploaderTaskResult> {

        /**
         * Must be set through data before build, since there is no default.
         */
        private lateinit var data: InputData
        private var listener: UploaderTask.Listener? = null
        private var validator: Validator<InputData>? = null
        private var preprocessor: PreProcessor<InputData>? = null
        private var postprocessor: PostProcessor<InputData, UploaderTaskResult>? = null
        private lateinit var networkTaskData: NetworkTaskData

        override fun data(data: InputData): SingleTaskBuilder {
            this.data=data
            return this
        }

        override fun listener(listener: UploaderTask.Listener): SingleTaskBuilder {
            this.listener=listener
            return this
        }

        override fun validator(validator: Validator<InputData>): SingleTaskBuilder {
            this.validator=validator
            return this
        }

        override fun preprocessor(preprocessor: PreProcessor<InputData>): SingleTaskBuilder {
            this.preprocessor=preprocessor
            return this
        }

        override fun postprocessor(postprocessor: PostProcessor<InputData, UploaderTaskResult>): SingleTaskBuilder {
            this.postprocessor=postprocessor
            return this
        }


        override fun networkTaskData(networkTaskData: NetworkTaskData): SingleTaskBuilder {
            this.networkTaskData=networkTaskData
            return this
        }


        /**
         * Each call creates a new task with a new Transaction, so calling it twice gives two
         * independent tasks that share the same input and listener.
         */
        override fun build(): UploaderTask {

            return InternalUploaderTask(
                listener, validator,
                preprocessor, postprocessor, data, Transaction(),networkTaskData
            )

        }
    }



}
