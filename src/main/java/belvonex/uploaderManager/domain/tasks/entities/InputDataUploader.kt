package belvonex.uploaderManager.domain.tasks.entities

import belvonex.loaderManager.tasks.InputData
import java.io.File

/**
 * The file an upload task sends.
 */
class InputDataUploader(override val data: File) : InputData
