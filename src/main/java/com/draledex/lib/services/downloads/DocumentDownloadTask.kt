/*
 * Defines the shared contract for pausable, cancelable document downloads built on AsyncTask. Each
 * subclass names the document it fetches and offers start, pause and cancel operations plus a
 * listener slot. The listener reports outcomes back, including error codes, unzip results and
 * progress, and the enum gives integer codes for a task's state.
 */
package com.draledex.lib.services.downloads

import android.os.AsyncTask

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument

import java.text.DecimalFormat

abstract class DocumentDownloadTask : AsyncTask<Void, Int, Int>() {

    @JvmField
    protected val BUFF_SIZE = 8192
    /**
     * The "#" pattern formats numbers with no fractional digits, rounding to a whole number.
     */
    @JvmField
    protected val mDecimalFormatter = DecimalFormat("#")
    abstract val downloadableDocument: DownloadableDocument
    abstract fun startDownload()
    abstract fun pauseDownload()
    abstract fun cancelDownload()
    abstract var documentDownloadListener: DocumentDownloadListener?

    enum class DocumentDownloadTaskStatus(val value: Int) {
        DDT_STATUS_RUNNING(0),
        DDT_STATUS_PAUSED(1),
        DDT_STATUS_CANCELED(2),
        DDT_STATUS_ALREADY_CANCELLED(3),
        DDT_STATUS_ERROR(4),
    }

    interface DocumentDownloadListener {
        fun downloadProcessCompleted(document: DownloadableDocument)
        fun downloadProcessError(document: DownloadableDocument, errorCode: Int)
        fun downloadProcessPaused(document: DownloadableDocument)
        fun downloadProcessCanceled(document: DownloadableDocument)
        fun unzipProcessCompleted(document: DownloadableDocument, result: Boolean)
        fun updateProgress(document: DownloadableDocument)
    }
}
