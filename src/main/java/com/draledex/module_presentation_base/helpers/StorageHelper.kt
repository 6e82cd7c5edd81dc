/*
 * Resolves the filesystem path of the device's primary shared storage volume, picking an API by
 * Android version. The public entry point dispatches to one of two private helpers or to the
 * legacy Environment call, and each branch returns a plain path string.
 */
package com.draledex.module_presentation_base.helpers

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi

class StorageHelper {

    companion object {
        @JvmStatic
        fun getExternalStorageDir(context: Context): String {
            // API 30 and up read StorageVolume.directory, API 24 to 29 use reflection, and
            // anything older falls back to Environment.getExternalStorageDirectory.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getPrimaryStorageVolumeForAndroid11AndAbove(context)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getPrimaryStorageVolumeBeforeAndroid11(context)
            } else {
                Environment.getExternalStorageDirectory().absolutePath
            }
        }

        @RequiresApi(Build.VERSION_CODES.R)
        private fun getPrimaryStorageVolumeForAndroid11AndAbove(context: Context): String {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val primaryStorageVolume = storageManager.primaryStorageVolume
            return primaryStorageVolume.directory!!.path
        }

        @RequiresApi(Build.VERSION_CODES.N)
        private fun getPrimaryStorageVolumeBeforeAndroid11(context: Context): String {
            // This stays empty when the reflective lookup or call fails, so callers can receive an
            // empty path instead of an exception.
            var sdCardPath = ""
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val primaryStorageVolume = storageManager.primaryStorageVolume
            try {
                // StorageVolume.getPath() is hidden before Android 11, so it is reached through reflection
                val method = Class.forName("android.os.storage.StorageVolume").getMethod("getPath")
                sdCardPath = method.invoke(primaryStorageVolume) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return sdCardPath
        }
    }
}
