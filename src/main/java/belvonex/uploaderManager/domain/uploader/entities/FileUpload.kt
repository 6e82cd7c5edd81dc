/*
 * Bundles an upload's input data, its id and its network task data; the class is open for
 * subclassing.
 */
package belvonex.uploaderManager.domain.uploader.entities

import belvonex.loaderManager.tasks.InputData
import belvonex.loaderManager.tasks.entities.NetworkTaskData

open class FileUpload(val data: InputData, val id: Long, val mNetworkTaskData: NetworkTaskData)
