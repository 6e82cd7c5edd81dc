package com.draledex.module_presentation_base.helpers

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

object UriHelper {

    /**
     * Path of a local file holding the content of uri. A file URI gives its own path; content
     * (a picked document, a photo from the FileProvider) is copied into the external cache
     * directory under its display name. Gives "" when there is nothing to read.
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path ?: ""
        }

        val name = (getDisplayName(context, uri) ?: uri.lastPathSegment)?.substringAfterLast('/') ?: return ""
        val dir = context.externalCacheDir ?: context.cacheDir
        val target = File(dir, name)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            input.use { source -> FileOutputStream(target).use { source.copyTo(it) } }
            target.path
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun getDisplayName(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
        } catch (e: Exception) {
            null
        }
    }
}
