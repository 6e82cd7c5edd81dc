package com.draledex.module_presentation_base.helpers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.IOException
import java.util.Locale

/**
 * Hands a URL (web address or file) to the app that can view it.
 */
object FileOpener {

    @JvmStatic
    @Throws(IOException::class)
    fun openURL(context: Context, url: String) {
        val uri = Uri.parse(url)
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase(Locale.ROOT)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        val intent = Intent(Intent.ACTION_VIEW)
        // Web pages go to the browser; a known file type goes to an app for that type.
        if (mimeType != null && uri.scheme != "http" && uri.scheme != "https") {
            intent.setDataAndType(uri, mimeType)
        } else {
            intent.data = uri
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            throw IOException("FileOpener - openURL(): no application can open $url", e)
        }
    }
}
