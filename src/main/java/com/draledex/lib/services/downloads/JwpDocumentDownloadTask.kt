/*
 * Wraps an inner DefaultDocumentDownloadTask for a JW Player document and can fetch a fresh direct
 * link once when that inner task reports an error. doInBackground here does nothing. startDownload
 * does the work by creating the inner task with this object as its listener, so every inner result
 * passes through the listener overrides below. Each final result destroys the link provider, marks
 * this task cancelled through terminate and is then forwarded to the outer listener. On a first
 * inner error, a link request runs, and its success callback rewrites the document's URL and file
 * paths before starting a new inner task.
 */
package com.draledex.lib.services.downloads

import android.content.Context
import android.util.Log

import com.draledex.R
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.belvonex.jwPlayerDataProvider.data.JwPlayerDirectLinkRepositoryImpl
import com.draledex.belvonex.jwPlayerDataProvider.datasource.remote.JwPlayerResourceApi
import com.draledex.belvonex.jwPlayerDataProvider.datasource.remote.JwpDirectLinkRemoteDataSourceImpl
import com.draledex.belvonex.jwPlayerDataProvider.domain.repo.JwPlayerDirectLinkRepository
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.JwPlayerDirectLinkProvider
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.JwPlayerDirectLinkProviderImpl
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester.JwPlayerDirectLinkRequesterFactory
import com.draledex.module_network.createNetworkClient

class JwpDocumentDownloadTask(
    override val downloadableDocument: JwPlayerDownloadableDocument,
    documentDownloadListener: DocumentDownloadListener?,
    private val context: Context
) : DocumentDownloadTask(), JwPlayerDirectLinkProvider.Listener, DocumentDownloadTask.DocumentDownloadListener {

    /**
     * Outer listener that receives forwarded results. It may be null, so every forward uses a
     * null-safe call.
     */
    override var documentDownloadListener: DocumentDownloadListener? = documentDownloadListener
    /**
     * Current inner task, replaced on each startDownload. The error handler reads its status.
     */
    private var mDownloadTask: DefaultDocumentDownloadTask? = null
    /**
     * Provider from the latest link request, kept so that each final callback can destroy it.
     */
    private var mJwPlayerResourceProvider: JwPlayerDirectLinkProvider? = null
    /**
     * Set on the first inner error. Once true, a later error is forwarded instead of retried, so
     * one task makes at most one link refresh.
     */
    private var mLinkRefreshed = false

    override fun startDownload() {
        // Detaching the listener first keeps the old inner task's callbacks from reaching this
        // wrapper when a new download starts.
        mDownloadTask?.documentDownloadListener = null
        mDownloadTask?.cancelDownload()

        // A document already marked downloaded is not fetched again. No listener is called in this
        // case.
        if (downloadableDocument.mDownloaded) {
            Log.e(
                JwpDocumentDownloadTask::class.java.simpleName,
                "startDownload() - Operation ABORTED. Cause: Already downloaded!"
            )
            return
        }

        // The inner task reports to this wrapper, not to the outer listener, so errors can take
        // the retry path.
        DefaultDocumentDownloadTask(downloadableDocument, this).apply {
            mDownloadTask = this
            startDownload()
        }
    }

    override fun pauseDownload() {
        mDownloadTask?.pauseDownload()
        // terminate only sets this wrapper's cancelled flag. The outer listener hears about the
        // pause or cancel through the inner task's callbacks.
        terminate()
    }

    override fun cancelDownload() {
        mDownloadTask?.cancelDownload()
        terminate()
    }

    /**
     * The download runs in the inner task. This wrapper is used for its cancelled flag, which
     * terminate sets.
     */
    override fun doInBackground(vararg params: Void?): Int {
        return -1
    }

    private fun fetchAndUpdateUrl() {
        // Each refresh builds a new provider and registers this object, which then gets either the
        // success or the failed callback.
        getJwPlayerProvider(context).apply {
            mJwPlayerResourceProvider = this
            registerListener(this@JwpDocumentDownloadTask)
            getResourceUrl(JwPlayerDirectLinkRequestFactory().get(downloadableDocument))
        }
    }

    private fun getJwPlayerProvider(context: Context): JwPlayerDirectLinkProvider {
        // Endpoint paths come from string resources. The request also carries the current user's
        // token from UserLMS.
        val jwpResDownloadLinkPrefix = context.getString(R.string.PREFIX_LMS_URL)
        val postJwpResDownloadLinkUrl = context.getString(R.string.LMS_POST_JWPLAYER_DOWNLOAD_LINK)
        val postJwpHlsUrl = context.getString(R.string.LMS_POST_JWPLAYER_HLS_LINK)
        val jwpVideoUrlRetriever = createNetworkClient("https://www.lms-portal.example")
            .create(JwPlayerResourceApi::class.java)

        val jwPlayerDirectLinkRemoteDataSource = JwpDirectLinkRemoteDataSourceImpl(
            jwpVideoUrlRetriever,
            jwpResDownloadLinkPrefix,
            postJwpResDownloadLinkUrl,
            postJwpHlsUrl,
            UserLMS.getInstance(context).mToken
        )

        val jwpDirectLinkRepository: JwPlayerDirectLinkRepository = JwPlayerDirectLinkRepositoryImpl(
            jwPlayerDirectLinkRemoteDataSource
        )

        val fetchJwPlayerDirectLinkUseCase = FetchJwPlayerDirectLinkUseCase(jwpDirectLinkRepository)

        val jwpVideoUrlRequester = JwPlayerDirectLinkRequesterFactory(fetchJwPlayerDirectLinkUseCase)

        return JwPlayerDirectLinkProviderImpl(jwpVideoUrlRequester)
    }

    override fun onJwPlayerDirectLinkLoading() {}
    /**
     * For example, after a first inner error the new URL replaces the stored one, the file paths
     * are rebuilt from the document and the provider is destroyed. startDownload then replaces the
     * failed inner task.
     */
    override fun onJwPlayerDirectLinkSuccess(url: String) {
        downloadableDocument.mDownloadUrl = url
        downloadableDocument.generateDownloadFilePaths(
            JwPlayerDownloadableDocument.buildFileNameFromDocument(downloadableDocument),
            context
        )
        mJwPlayerResourceProvider?.destroy()
        // If pause or cancel ran terminate while the link was loading, this flag stops the
        // restart.
        if (isCancelled) {
            Log.e(
                JwpDocumentDownloadTask::class.java.simpleName,
                "onJwPlayerDirectLinkSuccess() - startDownload ABORTED! Cause: Task's flag isCancelled == TRUE"
            )
            return
        }
        startDownload()
    }

    override fun onJwPlayerDirectLinkFailed(message: String) {
        Log.e(JwpDocumentDownloadTask::class.java.simpleName, "onJwPlayerDirectLinkFailed() - Error: $message")
        mJwPlayerResourceProvider?.destroy()
        terminate()
        // A fixed error code is sent here, not a code from the inner task.
        documentDownloadListener?.downloadProcessError(
            downloadableDocument,
            3
        )
    }

    // DocumentDownloadListener overrides
    override fun downloadProcessPaused(document: DownloadableDocument) {
        mJwPlayerResourceProvider?.destroy()
        terminate()
        documentDownloadListener?.downloadProcessPaused(document)
    }

    override fun downloadProcessCanceled(document: DownloadableDocument) {
        mJwPlayerResourceProvider?.destroy()
        terminate()
        documentDownloadListener?.downloadProcessCanceled(document)
    }

    override fun updateProgress(document: DownloadableDocument) {
        documentDownloadListener?.updateProgress(document)
    }

    /**
     * An inner error leads to one fresh direct-link request and a restart, unless the inner task
     * reports ALREADY_CANCELLED. In that case, and for a second error, the error is passed on.
     */
    override fun downloadProcessError(document: DownloadableDocument, errorCode: Int) {
        // The !! relies on errors coming only from the inner task created in startDownload. The
        // error is forwarded on a second error, or when the inner task reports ALREADY_CANCELLED,
        // because a retry would be pointless there.
        if (mLinkRefreshed || mDownloadTask!!.getDownloadStatus() == DocumentDownloadTaskStatus.DDT_STATUS_ALREADY_CANCELLED) {
            mJwPlayerResourceProvider?.destroy()
            terminate()
            documentDownloadListener?.downloadProcessError(document, errorCode)
            return
        }

        // The flag is set before the request, so an error in the restarted download is forwarded
        // and does not trigger another refresh.
        mLinkRefreshed = true
        fetchAndUpdateUrl()
    }

    override fun unzipProcessCompleted(document: DownloadableDocument, result: Boolean) {
        mJwPlayerResourceProvider?.destroy()
        terminate()
        documentDownloadListener?.unzipProcessCompleted(document, result)
    }

    override fun downloadProcessCompleted(document: DownloadableDocument) {
        mJwPlayerResourceProvider?.destroy()
        terminate()
        documentDownloadListener?.downloadProcessCompleted(document)
    }

    private fun terminate() {
        // The guard avoids calling cancel twice. Once the flag is set it stays set, and
        // onJwPlayerDirectLinkSuccess will not restart the download.
        if (!isCancelled) cancel(true)
    }
}
