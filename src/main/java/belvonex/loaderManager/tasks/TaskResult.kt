package belvonex.loaderManager.tasks

/**
 * Result of a loader task; each kind of task has its own.
 */
interface TaskResult
