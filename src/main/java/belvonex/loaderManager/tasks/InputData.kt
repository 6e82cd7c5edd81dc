package belvonex.loaderManager.tasks

/**
 * Input of a loader task; each kind of task knows the type of its data.
 */
interface InputData {
    val data: Any?
}
