@file:JvmName("FileProviderHelper")

package com.draledex.module_presentation_base.extensions

import androidx.core.content.FileProvider

/**
 * Authority of the app's FileProvider, as declared in the manifest.
 */
fun FileProvider.authority(): String = "com.studilib.fileprovider"
