/*
 * Answers which extension group a File belongs to by lower-casing File.extension and testing it
 * with the "in" operators from FileExtensionHelper; @JvmStatic lets Java call these as static
 * methods of FileHelper.
 */
package com.draledex.module_features_base.helpers

import java.io.File

class FileHelper {

    companion object {

        @JvmStatic
        fun isImageFileType(file: File): Boolean {
            // File.extension is the text after the last dot, so "Photo.JPG" gives "jpg" and true,
            // while "README" gives an empty string and false.
            return file.extension.toLowerCase() in FileExtensionHelper.Companion.ImageFileExtension
        }

        @JvmStatic
        fun isVideoFileType(file: File): Boolean {
            return file.extension.toLowerCase() in FileExtensionHelper.Companion.VideoFileExtension
        }

        @JvmStatic
        fun isAudioFileType(file: File): Boolean {
            return file.extension.toLowerCase() in FileExtensionHelper.Companion.AudioFileExtension
        }

        @JvmStatic
        fun isDocumentFileType(file: File): Boolean {
            return file.extension.toLowerCase() in FileExtensionHelper.Companion.DocFileExtension
        }

        @JvmStatic
        fun isCompressionFileType(file: File): Boolean {
            return file.extension.toLowerCase() in FileExtensionHelper.Companion.CompressionFileExtension
        }

        @JvmStatic
        fun isPdfFileType(file: File): Boolean {
            // Compares against the PDF constant directly, which gives the same answer as a
            // document check limited to "pdf".
            return FileExtensionHelper.Companion.DocFileExtension.PDF.extension == file.extension.toLowerCase()
        }

        @JvmStatic
        fun getFileExtension(file: File): String {
            return file.extension.toLowerCase()
        }
    }
}
