/*
 * Checks that an InputDataUploader's data is a usable File and returns an UploadFileValidity. The
 * result is VALID with cause NONE, or REJECTED with the first check that failed. The checks run in
 * this order: not null, exists, regular file, minimum size, maximum size. The later helpers
 * dereference with !!, so they depend on the null check coming first in the when.
 */
package com.draledex.belvonex.uploaderManager.presentation

import com.draledex.module_features_base.helpers.FileExtensionHelper

import java.io.File

import belvonex.loaderManager.validation.Validator
import belvonex.uploaderManager.domain.tasks.entities.InputDataUploader

internal class UploadFileValidator : Validator<InputDataUploader> {

    companion object {
        /**
         * Sizes are in bytes and both bounds are inclusive: a 9-byte file gives MIN_SIZE_LIMIT,
         * 20,000,000 bytes passes, and 20,000,001 bytes gives MAX_SIZE_LIMIT.
         */
        const val MIN_SIZE_FILE = 10
        const val MAX_SIZE_FILE = 20000000
    }

    override fun validate(data: InputDataUploader): Validator.Validity {
        data.apply {
            // Null data becomes a null file and is rejected below; non-null data of another type
            // throws ClassCastException.
            val file = this.data as File?
            var rejectionCause = UploadFileValidity.UploadRejectionCause.NONE
            // null
            when {
                // The when stops at the first true branch, so a missing file reports
                // FILE_NOT_FOUND and is never measured.
                !file.getCheckIsNotNull() -> rejectionCause = UploadFileValidity.UploadRejectionCause.NULL_FILE
                !file.getCheckExists() -> rejectionCause = UploadFileValidity.UploadRejectionCause.FILE_NOT_FOUND
                !file.getCheckIsFile() -> rejectionCause = UploadFileValidity.UploadRejectionCause.NOT_A_FILE
                !file.getCheckMinSize() -> rejectionCause = UploadFileValidity.UploadRejectionCause.MIN_SIZE_LIMIT
                !file.getCheckMaxSize() -> rejectionCause = UploadFileValidity.UploadRejectionCause.MAX_SIZE_LIMIT
            }
            // Only NONE maps to VALID; every other cause becomes REJECTED with that cause kept.
            return when (rejectionCause) {
                UploadFileValidity.UploadRejectionCause.NONE -> UploadFileValidity(Validator.ValidityStatus.VALID,
                        UploadFileValidity.UploadRejectionCause.NONE)
                else -> UploadFileValidity(Validator.ValidityStatus.REJECTED,
                        rejectionCause)
            }
        }
    }

    /**
     * A new list is built on each read and compared with the file's lowercased extension.
     */
    private val mAllowedFormats: List<String>
        get() {
            val ret = mutableListOf<String>()
            // update with DocFile
            ret.add(FileExtensionHelper.Companion.DocFileExtension.PDF.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.XLS.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.XLSX.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.CSV.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.DOC.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.DOCX.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.PPT.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.PPTX.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.TXT.extension)
            ret.add(FileExtensionHelper.Companion.DocFileExtension.RTF.extension)
            // update with Image Format
            ret.add(FileExtensionHelper.Companion.ImageFileExtension.JPEG.extension)
            ret.add(FileExtensionHelper.Companion.ImageFileExtension.JPG.extension)
            ret.add(FileExtensionHelper.Companion.ImageFileExtension.PNG.extension)
            ret.add(FileExtensionHelper.Companion.ImageFileExtension.BMP.extension)
            ret.add(FileExtensionHelper.Companion.ImageFileExtension.TIF.extension)

            return ret.toList()
        }

    // bool exist
    private fun File?.getCheckExists(): Boolean = this!!.exists()

    // bool is a file
    private fun File?.getCheckIsFile(): Boolean = this!!.isFile

    // bool MAX_SIZE_FILE
    private fun File?.getCheckMaxSize(): Boolean = this!!.length() <= MAX_SIZE_FILE

    // bool MIN_SIZE_FILE
    private fun File?.getCheckMinSize(): Boolean = this!!.length() >= MIN_SIZE_FILE

    // allowed Format file
    private fun File?.getCheckAllowedFormat() = mAllowedFormats.contains(this!!.extension.toLowerCase())

    /**
     * The only helper that accepts null without dereferencing it.
     */
    private fun File?.getCheckIsNotNull(): Boolean = this != null
}
