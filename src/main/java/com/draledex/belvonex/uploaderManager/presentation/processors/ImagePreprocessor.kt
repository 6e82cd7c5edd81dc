/*
 * Prepares images before upload by re-encoding each PNG, and each picture wider than 1920 px, as a
 * JPEG 1920 px wide with its aspect ratio kept. process decodes, scales and writes the image on a
 * background thread, then on the UI thread passes the listener a new InputDataUploader wrapping
 * the temporary file, or reports failure. The temporary file is written to the external cache
 * directory with TEMP_FILE_KEY in its name, which is the suffix ImagePostprocessor checks before
 * deleting it.
 */
package com.draledex.belvonex.uploaderManager.presentation.processors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.ImageFileExtension
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt
import belvonex.loaderManager.processors.PreProcessor
import belvonex.loaderManager.tasks.InputData
import belvonex.uploaderManager.domain.tasks.entities.InputDataUploader
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ImagePreprocessor(private val mContext: Context) : PreProcessor<InputData> {

    companion object {
        /**
         * Also read by ImagePostprocessor, so changing it changes which files get deleted after
         * upload.
         */
        const val TEMP_FILE_KEY = "dFb4pF0Sv"
        private const val IMAGE_FORMAT_COMPRESS_EXTENSION = "jpg"
        private const val IMAGE_WIDTH = 1920
    }

    override fun isProcessable(data: InputData) : Boolean {
        val file = data.data as File

        return if (!file.extension.isPictureFile()) {
            false
        } else {
            // For example, a 4000 px JPG or a 1200 px PNG is processed, but a 1200 px JPG is not.
            isInvalidWidth(file) || file.extension.isPngExtension()
        }
    }

    override fun process(data: InputData, listener: PreProcessor.Listener<InputData>) {
        val file = data.data as File
        file.extension.checkIfPictureFile()

        doAsync {
            val resizedFile = resizeImageFile(file, IMAGE_WIDTH)

            uiThread {
                if (resizedFile != null) {
                    listener.onPreProcessSuccess(InputDataUploader(resizedFile))
                } else {
                    listener.onPreProcessFailed()
                }
            }
        }
    }

    /**
     * Tries "dir/name_suffix.ext" and then "dir/name_1_suffix.ext", "dir/name_2_suffix.ext" and so
     * on, because createNewFile returns false when the name already exists. At most 50 names are
     * tried, the plain one and _1_ through _49_, before it throws.
     */
    private fun createSafeNewFileFrom(directoryPath: String, fileName: String, suffix: String, extension: String): File {
        val prefix = "$directoryPath${File.separator}$fileName"
        var file = File("${prefix}_${suffix}.$extension")
        var attempts = 1

        while (!file.createNewFile()) {
            file = File("${prefix}_${attempts}_${suffix}.$extension")
            attempts++

            // Nous estimons qu'au dela de 50 tentatives sans succés à la création de la nouvelle ressource,
            // il est largement improbable que l'opération soit fructueuse.
            if (attempts > 50) {
                throw RuntimeException("ImagePreprocessor - createSafeNewFileFrom(): Unable to create file in directory (after $attempts attempts)")
            }
        }

        return file
    }

    private fun String.checkIfPictureFile() {
        if (!this.isPictureFile()) {
            throw RuntimeException("ImagePreprocessor - process(): NOT PICTURE FILE (extension file: $this)")
        }
    }

    private fun String.isPictureFile() = ImageFileExtension.contains(toLowerCase())

    private fun pathToBitmap(path: String):Bitmap? {
        try {
            return BitmapFactory.decodeFile(path)
        } catch (e:IOException) {
            e.printStackTrace()
            return null
        }
    }

    private fun String.isPngExtension() = this.toLowerCase() == ImageFileExtension.PNG.extension

    private fun isInvalidWidth(imgFile: File): Boolean = getWidthFromImage(imgFile) > IMAGE_WIDTH

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated. If decoding
     * fails, outWidth is -1, and isInvalidWidth then returns false.
     */
    private fun getWidthFromImage(imgFile: File): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imgFile.path, options)
        return options.outWidth
    }

    /**
     * Returns null if decoding fails, if the cache directory is missing (its RuntimeException is
     * caught below), or if writing fails.
     */
    private fun resizeImageFile(data: File, width: Int) : File? {
        val path: String = data.path
        val bitmap: Bitmap? =  pathToBitmap(path)
        var resized: Bitmap? = null
        bitmap?.let {
            resized = resizeByWidth(bitmap, width)
        }

        var resizedFile: File? = null
        resized?.let {
            resizedFile = try {
                // The output keeps the original base name but always gets the .jpg extension.
                bitmapToFile(it, getCacheDirectory().absolutePath, data.nameWithoutExtension)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                null
            }
        }

        return resizedFile
    }

    private fun bitmapToFile(bitmap: Bitmap, directoryPath: String, fileName: String): File? {
        return try {
            val file = createSafeNewFileFrom(directoryPath, fileName, TEMP_FILE_KEY, IMAGE_FORMAT_COMPRESS_EXTENSION)
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fileOutputStream)
                fileOutputStream.flush()
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun resizeByWidth(bitmap: Bitmap, width: Int): Bitmap {
        // Example: for 4000x3000 the ratio is 1.333, so the height becomes 1920 / 1.333 = 1440.
        // The result is always exactly the given width, whether that shrinks the image or enlarges
        // it.
        val indexX: Float = bitmap.width.toFloat() / bitmap.height
        val newHeight: Int = (width / indexX).roundToInt()

        // With filter set to false, scaling skips bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, newHeight, false)
    }

    private fun resizeByHeight(bitmap: Bitmap, height: Int): Bitmap {
        // Example: for 3000x4000 at a height of 1920, the ratio is 1.333 and the width becomes
        // 1440.
        val indexX: Float = bitmap.height.toFloat() / bitmap.width
        val newWidth: Int = (height / indexX).roundToInt()

        return Bitmap.createScaledBitmap(bitmap, newWidth, height, false)
    }

    private fun getCacheDirectory(): File {
        // externalCacheDir is null when shared storage is unavailable.
        val cacheDir = mContext.externalCacheDir

        if (cacheDir == null || !cacheDir.exists()) {
            throw RuntimeException("ImagePreprocessor - getCacheDirectory(): cache directory could not be found or created (cache directory: $cacheDir)")
        }

        return cacheDir
    }

}
