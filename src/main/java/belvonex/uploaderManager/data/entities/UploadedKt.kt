@file:JvmName("UploadedKt")

package belvonex.uploaderManager.data.entities

import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult

/**
 * Copies the three fields unchanged, in the same order.
 */
fun Uploaded.mapToDomain():UploaderTaskResult{
    return UploaderTaskResult(fileName, fileUrl, guid)
}

/**
 * Keeps list order; an empty list maps to an empty list.
 */
fun List<Uploaded>.mapToData():List<UploaderTaskResult>{
    return map {
        it.mapToDomain()
    }
}
