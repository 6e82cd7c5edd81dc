/*
 * Value type handed back when an upload succeeds; it serves as a TaskResult.
 */
package belvonex.uploaderManager.domain.tasks.entities

import belvonex.loaderManager.tasks.TaskResult

data class UploaderTaskResult(

    val fileName: String,
    val fileUrl: String,
    val guid: String

): TaskResult
