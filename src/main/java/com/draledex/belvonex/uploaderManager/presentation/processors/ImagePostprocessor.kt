/*
 * Deletes the temporary image files made by ImagePreprocessor once an upload task has finished.
 * isProcessable accepts a file only if it has a picture extension, still exists and carries the
 * preprocessor's temp suffix, so other files are left alone. process deletes the file on a
 * background thread and reports the outcome to the listener on the UI thread.
 */
package com.draledex.belvonex.uploaderManager.presentation.processors

import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.ImageFileExtension
import java.io.File
import belvonex.loaderManager.processors.PostProcessor
import belvonex.loaderManager.tasks.InputData
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ImagePostprocessor() : PostProcessor<InputData, UploaderTaskResult> {

    override fun isProcessable(data: InputData) : Boolean {
        val file = data.data as File

        return file.extension.isPictureFile() && file.exists() && checkFileEligibility(file)
    }

    override fun process(data: InputData, taskResult: UploaderTaskResult, listener: PostProcessor.Listener<InputData, UploaderTaskResult>) {
        val file = data.data as File
        // Throws if process is called on a non-picture file without isProcessable having been
        // checked first.
        file.extension.checkIfPictureFile()

        doAsync {
            val deletionSuccessful = file.delete()

            uiThread {
                if (deletionSuccessful) {
                    // On success the original data and task result are passed on unchanged.
                    listener.onPostProcessSuccess(data, taskResult)
                } else {
                    listener.onPostProcessFailed()
                }
            }
        }
    }

    private fun String.checkIfPictureFile() {
        if (!isPictureFile()) {
            throw RuntimeException("ImagePostprocessor - process(): NOT PICTURE FILE (extension file: $this)")
        }
    }

    private fun String.isPictureFile() = ImageFileExtension.contains(toLowerCase())

    private fun checkFileEligibility(data: File): Boolean {
        // Matches names built by createSafeNewFileFrom, e.g. "photo_<key>.jpg" or a retry name
        // such as "photo_3_<key>.jpg".
        return data.name.endsWith("_${ImagePreprocessor.TEMP_FILE_KEY}.${data.extension}")
    }

}
