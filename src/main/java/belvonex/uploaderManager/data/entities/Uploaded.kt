package belvonex.uploaderManager.data.entities

/**
 * Data-layer result of a finished upload.
 */
data class Uploaded(val fileName:String,val fileUrl:String, val guid : String )
