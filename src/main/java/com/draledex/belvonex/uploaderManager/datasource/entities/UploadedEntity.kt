package com.draledex.belvonex.uploaderManager.datasource.entities

import belvonex.uploaderManager.data.entities.Uploaded

/**
 * The upload server's answer for a stored file (JSON).
 */
data class UploadedEntity(
    val fileName: String,
    val fileUrl: String,
    val guid: String
)

fun UploadedEntity.mapToData(): Uploaded = Uploaded(fileName, fileUrl, guid)
