/*
 * Carries an upload result's file name, URL and guid, with mappers building UploaderTaskResult
 * from them.
 */
package belvonex.uploaderManager.data.entities

import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult

data class Uploaded(val fileName:String,val fileUrl:String, val guid : String )

fun Uploaded.mapToDomain():UploaderTaskResult{
    return UploaderTaskResult(fileName, fileUrl, guid)
}

/**
 * Maps each element in order, so an empty list gives an empty list.
 */
fun List<Uploaded>.mapToData():List<UploaderTaskResult>{
    return map {
        it.mapToDomain()
    }
}
