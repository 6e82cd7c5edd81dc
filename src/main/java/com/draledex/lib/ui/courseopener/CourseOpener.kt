/*
 * Routes a course resource's downloadable document either to a reader screen or to a download
 * action. openDownloadableDocument loads the Resource and picks the given document or the first
 * one in its list. A document not yet downloaded goes to a CourseOpenerUserRequester prompt; any
 * other document opens a reader activity chosen by its mType string. The user's choice comes back
 * through a listener that starts, pauses or resumes downloads in DocumentDownloadService or opens
 * the download queue. For a JwPlayerDownloadableDocument, the listener can instead build a
 * provider that fetches a stream or download URL asynchronously. Each reader launch first stores
 * the resource's last-open time and logs an analytics view event.
 */
package com.draledex.lib.ui.courseopener

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.draledex.lib.MyApplication
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.courseopener.CourseOpenerUserRequester.UserChoice
import com.draledex.lib.ui.courseopener.readers.ReaderSlidesActivity
import com.draledex.lib.ui.courseopener.readers.ReaderVideoJWActivity
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity
import com.draledex.lib.ui.download.DownloadQueueActivity
import com.draledex.belvonex.jwPlayerDataProvider.data.JwPlayerResourceRepositoryImpl
import com.draledex.belvonex.jwPlayerDataProvider.datasource.remote.JwPlayerResourceApi
import com.draledex.belvonex.jwPlayerDataProvider.datasource.remote.JwpResourceRemoteDataSourceImpl
import com.draledex.belvonex.jwPlayerDataProvider.domain.VideoUtils
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.JwPlayerResourceProvider
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.JwPlayerResourceProviderImpl
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequesterFactory
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.studilib.R

/**
 * The activity serves for content-provider queries, dialogs, toasts and launches. mDownloadService
 * may be null, but then openDownloadableDocument does nothing for any document that would need the
 * download prompt. The download branches of the choice handlers dereference it with !!.
 */
class CourseOpener(private val mActivity: Activity,
                   private val mDownloadService : DocumentDownloadService? = null) {

    companion object{
        private const val TAG: String = "CourseOpener"
        /**
         * openWebDocument launches with this code through startActivityForResult, so the calling
         * activity can match the result; the other launchers use plain startActivity.
         */
        const val REQUEST_CODE = 4242
        const val ARG_USR_RESOURCE_ID = "usr_ressource_id"
        const val ARG_USR_RESOURCE_VERSION_ID = "usr_ressource_version_id"
        const val ARG_USR_RESOURCE_OBJECT_ID = "usr_ressource_object_id"
        /**
         * Every reader launch uses this as the extra key for the forum question id.
         */
        const val ARG_QUESTION_ID = "forum_question_id"

        /**
         * Returns false for exactly five types: quiz, scorm, interne, vimeo and epub.
         * openDownloadableDocument then opens these directly, without the download prompt. Any
         * other mType counts as downloadable, including unknown ones and "jwplayer". Example: an
         * undownloaded "pdf" gives true and is prompted, while an undownloaded "quiz" gives false
         * and opens straight away.
         */
        fun isDocumentDownloadable(doc: DownloadableDocument): Boolean {
            if (doc.mType == "quiz" ||
                    doc.mType == "scorm" ||
                    doc.mType == "interne" ||
                    doc.mType == "vimeo" ||
                    doc.mType == "epub"){
                return false
            }
            return true
        }
    }

    /**
     * A single requester per CourseOpener shows the choice dialogs and reports the user's pick to
     * whichever listener is passed with each request.
     */
    private val mCourseOpenerUserRequester = CourseOpenerUserRequester(mActivity)

    /**
     * Returns silently when no resource matches resId. With isDownloadDialog true the prompt is
     * skipped and the document opens directly. manageUserChoice passes true when re-entering for
     * PLAY_STREAM_MEDIA, so the prompt is not shown a second time.
     */
    fun openDownloadableDocument(resId: String, questionId: String ,  isDownloadDialog: Boolean = false, document: DownloadableDocument? = null){
        val resource = Resource.getResourceByIdWithChild(mActivity.contentResolver, resId, true) ?: return
        // An explicit document wins. Otherwise the first entry of the resource's document list is
        // used, and a null or empty list logs an error and returns.
        val downloadableDoc = document ?: run {
            if (resource.mDocumentsList == null) {
                Log.e(TAG, "openDownloadableDocument() : DownloadableDocument must be NOT NULL")
                return
            }
            if(resource.mDocumentsList.isEmpty()) {
                Log.e(TAG, "openDownloadableDocument() : DownloadableDocument must be NOT NULL")
                return
            }
            resource.mDocumentsList[0]
        }
        when {
            // Example: an undownloaded "pdf" opened with isDownloadDialog false lands here. The
            // same pdf once mDownloaded is true, or any call with isDownloadDialog true, falls
            // through to the type dispatch below.
            !downloadableDoc.mDownloaded
                    && isDocumentDownloadable(downloadableDoc)
                    && !isDownloadDialog -> {
                // Without a download service there is nothing to prompt for, so the call ends
                // without opening anything.
                mDownloadService ?: return
                when (downloadableDoc) {
                    is JwPlayerDownloadableDocument -> {
                        mCourseOpenerUserRequester.request(downloadableDoc, getUserRequesterJwPlayerListener(downloadableDoc, resource, questionId))
                    }
                    else -> {
                        // The last argument is true only when the caller passed a specific
                        // document. PLAY_STREAM_MEDIA can then reopen that same document instead
                        // of re-picking the list's first entry.
                        mCourseOpenerUserRequester.request(downloadableDoc, getUserRequesterListener(downloadableDoc, resource, questionId, document != null))
                    }
                }
            }

            else -> {
                // Types rejected by isDocumentDownloadable also arrive here when undownloaded, so
                // quiz, scorm and epub open in the web reader, and vimeo and interne go to the
                // video handling.
                when(downloadableDoc.mType){
                    "enonce", "scholarvox", "pdf", "epub", "quiz", "opale", "scorm", "corrige" -> {
                        openWebDocument(mActivity, questionId, downloadableDoc, resource.mId, resource.mVersionId)
                    }
                    "video", "vimeo", "interne"  -> {
                        handleVideoDocument(mActivity, resource, downloadableDoc, questionId)
                    }
                    "jwplayer" -> {
                        // A document typed "jwplayer" must be a JwPlayerDownloadableDocument, or
                        // this cast throws ClassCastException. Such a document still goes through
                        // the prompt when it is downloaded or when isDownloadDialog is true,
                        // rather than opening directly.
                        val jwPlayerDoc = downloadableDoc as JwPlayerDownloadableDocument
                        mCourseOpenerUserRequester.request(jwPlayerDoc, getUserRequesterJwPlayerListener(jwPlayerDoc, resource, questionId))
                    }
                    else -> {
                        // An mType that matches no branch, such as an empty string, gets a "not
                        // available" dialog.
                        showDialogNotHandledType(mActivity)
                    }
                }
            }
        }
    }

    /**
     * Captures the document, resource and question id, so the requester's callback only has to
     * supply the choice.
     */
    private fun getUserRequesterListener(doc: DownloadableDocument, res: Resource, questionId: String, hasMultipleDocs: Boolean): CourseOpenerUserRequester.Listener{
        return object : CourseOpenerUserRequester.Listener {
            override fun onUserChoice(choice: CourseOpenerUserRequester.UserChoice) {
                manageUserChoice(choice, doc, res, questionId, hasMultipleDocs)
            }
        }
    }

    /**
     * A fresh JwPlayerResourceProvider, with its own network client and the current user token, is
     * built for every choice. Only the stream and download branches of manageJwPlayerUserChoice
     * use it, and their listener destroys it when the request ends.
     */
    private fun getUserRequesterJwPlayerListener(doc: JwPlayerDownloadableDocument, res: Resource, questionId: String): CourseOpenerUserRequester.JwPlayerListener{
        return object : CourseOpenerUserRequester.JwPlayerListener {
            override fun onUserChoice(choice: CourseOpenerUserRequester.JwPlayerUserChoice){
                val jwPlayerProvider = getJwPlayerProvider(mActivity.applicationContext)
                manageJwPlayerUserChoice(choice, doc, res, questionId, jwPlayerProvider)
            }
        }
    }

    /**
     * The order of checks matters. Type "interne" or a download URL ending in "html" is tested
     * before "vimeo", so a vimeo document whose URL ends in "html" opens as internal web content.
     * Anything else, for example a "video" with an mp4 URL, plays in the video reader.
     */
    private fun handleVideoDocument(activity: Activity, res: Resource, doc: DownloadableDocument, questionId: String){
        if("interne" == doc.mType || doc.mDownloadUrl.endsWith("html")){
            openInterneContentVideo(activity, doc, res, questionId)
        }
        else if(doc.mType == "vimeo"){
            openVimeoVideo(activity, doc, res, questionId)
        }
        else{
            openStandaloneVideo(activity, doc, questionId)
        }
    }

    private fun handleLocalJwPlayerVideo(activity: Activity, res: Resource, jwDoc: DownloadableDocument, questionId: String){
        // The rich media layout is used only when the helper recognises the resource and the
        // device is online. Offline, the same resource falls back to the standalone video of
        // jwDoc.
        val isRichMedia = RichMediaHelper.isRichMedia(res) && ConnectivityHelper.isConnectedToNetwork(activity)
        if(isRichMedia) {
            // Relies on getDownloadableDoc returning a document whenever isRichMedia is true for
            // the same resource; a null here throws.
            val doc = RichMediaHelper.getDownloadableDoc(res)!!
            val resourceId = res.mId
            val usrResourceId = res.mVersionId
            // The video played is the rich media document's local mFilePath, not jwDoc's file.
            val videoUrl = doc.mFilePath
            val slideUrl = RichMediaHelper.getDiaporamaUrl(res)
            val chapterUrl = RichMediaHelper.getChapterUrl(res)
            openRichmediaVideo(activity, resourceId, usrResourceId, videoUrl, doc, slideUrl, chapterUrl, "")
        }
        else{
            openStandaloneVideo(activity, jwDoc, questionId)
        }
    }

    /**
     * Passes the document's own mType as document_type and is the only launcher started for a
     * result, so the caller receives the reader's result under REQUEST_CODE.
     */
    private fun openWebDocument(activity: Activity, questionId: String, doc: DownloadableDocument, resId: String, resVersionId: String){
        saveLastOpenDateForResource(activity, doc.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, doc, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))
        val intent = Intent(activity, ReaderWebContentActivity::class.java)
        intent.putExtra("id", doc.mDbId)
        intent.putExtra("ressource_id", resId)
        intent.putExtra("ressource_version_id", resVersionId)
        intent.putExtra("document_type", doc.mType)
        intent.putExtra(ARG_QUESTION_ID, questionId)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Uses the same extras as openWebDocument, but document_type is fixed to "Default" and no
     * result is expected.
     */
    private fun openInterneContentVideo(activity: Activity, doc: DownloadableDocument, res: Resource, questionId: String){
        saveLastOpenDateForResource(activity, doc.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, doc, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))
        val intent = Intent(activity, ReaderWebContentActivity::class.java)
        intent.putExtra("id", doc.mDbId)
        intent.putExtra("ressource_id", res.mId)
        intent.putExtra("ressource_version_id", res.mVersionId)
        intent.putExtra("document_type", "Default")
        intent.putExtra(ARG_QUESTION_ID, questionId)
        activity.startActivity(intent)
    }

    /**
     * Identical to openInterneContentVideo except that document_type is fixed to "vimeo".
     */
    private fun openVimeoVideo(activity: Activity, doc: DownloadableDocument, res: Resource, questionId: String){
        saveLastOpenDateForResource(activity, doc.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, doc, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))
        val intent = Intent(activity, ReaderWebContentActivity::class.java)
        intent.putExtra("id", doc.mDbId)
        intent.putExtra("ressource_id", res.mId)
        intent.putExtra("ressource_version_id", res.mVersionId)
        intent.putExtra("document_type", "vimeo")
        intent.putExtra(ARG_QUESTION_ID, questionId)
        activity.startActivity(intent)
    }

    /**
     * The video URL is either a local file path (from handleLocalJwPlayerVideo) or a stream URL
     * (from the provider listener). The slide and chapter URLs come from RichMediaHelper for the
     * same resource.
     */
    private fun openRichmediaVideo(activity: Activity, resourceId: String, usrResourceId: String, videoUrl: String, doc: DownloadableDocument, slideURL: String, chapterURL: String, questionId: String){
        saveLastOpenDateForResource(activity, doc.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, doc, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))
        val intent = Intent(activity, ReaderSlidesActivity::class.java)
        intent.putExtra("ressource_id", resourceId)
        intent.putExtra("ressource_version_id", usrResourceId)
        intent.putExtra("ressource_obj_id", doc.mId)
        intent.putExtra(ARG_QUESTION_ID, questionId)
        intent.putExtra("DOC_NAME", doc.mName)
        intent.putExtra("VIDEO_URL", videoUrl)
        intent.putExtra("SLIDE_URL", slideURL)
        intent.putExtra("CHAPTER_URL", chapterURL)
        activity.startActivity(intent)
    }

    /**
     * jwPlayerData is wrapped in a one-element ArrayList because the extra is stored as a
     * parcelable list. When it is null, the reader receives only the document id and the question
     * id.
     */
    private fun openStandaloneVideo(activity: Activity, doc: DownloadableDocument, questionId: String, jwPlayerData: JwPlayerDataConfig? = null){
        saveLastOpenDateForResource(activity, doc.mRessourceDbId)
        sendAnalyticsResourceOpened(activity, doc, activity.getString(R.string.GA_CATEGORY_OPEN_RESSOURCE_ACTION_DOWNLOADED))
        val intent = Intent(activity, ReaderVideoJWActivity::class.java)
        intent.putExtra("arg_document_id", doc.mDbId)
        intent.putExtra(ARG_QUESTION_ID, questionId)
        jwPlayerData?.let {
            val configs = ArrayList<JwPlayerDataConfig>()
            configs.add(it)
            intent.putParcelableArrayListExtra("arg_jwplayer_data_config", configs)
        }
        activity.startActivity(intent)
    }

    private fun openDownloadActivity(activity: Activity) {
        val intent = Intent(activity, DownloadQueueActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Handles the pick made on the generic download prompt. Any choice not listed here throws a
     * RuntimeException.
     */
    private fun manageUserChoice(choice: UserChoice, doc: DownloadableDocument, res: Resource, questionId: String, hasMultipleDocs: Boolean = false){
        when(choice){
            UserChoice.START_DOWNLOAD -> {
                // The attempt counter is reset and saved to the database before the resume call,
                // so the stored document already carries a count of 0 when the download restarts.
                doc.mAttemptCpt = 0
                DownloadableDocument.DownloadableDocuments.updateDocument(mActivity.contentResolver, doc)
                // Reached only through the prompt that openDownloadableDocument shows after
                // confirming that mDownloadService is non-null.
                mDownloadService!!.resumeDownloadsForDocumentWithIds(ArrayList<String>().apply {
                    add(doc.mDbId)
                })
            }
            UserChoice.PAUSE_DOWNLOAD -> {
                mDownloadService!!.pauseDownloadForDocumentsWithIds(ArrayList<String>().apply {
                    add(doc.mDbId)
                })
            }
            UserChoice.PLAY_STREAM_MEDIA -> {
                // Re-enters openDownloadableDocument with isDownloadDialog true, so the document
                // opens by type instead of prompting again. The document is passed on only if the
                // first call had one.
                if(hasMultipleDocs) openDownloadableDocument(res.mId, questionId, isDownloadDialog = true, document = doc)
                else openDownloadableDocument(res.mId, questionId, isDownloadDialog = true, document = null)
            }
            UserChoice.OPEN_DOWNLOAD_MANAGER -> {
                openDownloadActivity(mActivity)
            }
            else -> throw RuntimeException("CourseOpener - askDownloadDialog(): Unknown dialog choice -> $choice")
        }
    }

    /**
     * Handles the pick made on the JwPlayer prompt. Local play and download control act at once;
     * the remaining choices need a network lookup through the provider.
     */
    private fun manageJwPlayerUserChoice(choice: CourseOpenerUserRequester.JwPlayerUserChoice, doc: JwPlayerDownloadableDocument, res: Resource, questionId: String, jwPlayerResourceProvider: JwPlayerResourceProvider){
        when (choice) {
            CourseOpenerUserRequester.JwPlayerUserChoice.PLAY_LOCAL_MEDIA -> {
                // Plays the already-downloaded file, as rich media if the resource qualifies and
                // the device is online.
                handleLocalJwPlayerVideo(mActivity, res, doc, questionId)
            }
            CourseOpenerUserRequester.JwPlayerUserChoice.RESUME_DOWNLOAD -> {
                // As in manageUserChoice, the reset attempt count is persisted before the service
                // resumes the document.
                doc.mAttemptCpt = 0
                DownloadableDocument.DownloadableDocuments.updateDocument(mActivity.contentResolver, doc)
                mDownloadService!!.resumeDownloadsForDocumentWithIds(ArrayList<String>().apply {
                    add(doc.mDbId)
                })
            }
            CourseOpenerUserRequester.JwPlayerUserChoice.PAUSE_DOWNLOAD -> {
                mDownloadService!!.pauseDownloadForDocumentsWithIds(ArrayList<String>().apply {
                    add(doc.mDbId)
                })
            }
            CourseOpenerUserRequester.JwPlayerUserChoice.OPEN_DOWNLOAD_MANAGER -> {
                openDownloadActivity(mActivity)
            }
            else -> {
                // Each remaining choice becomes a request keyed by the resource's mUniqueId:
                // stream, HD video, SD video or audio. Any other choice throws.
                val request: JwPlayerResourceRequest = when(choice){
                    CourseOpenerUserRequester.JwPlayerUserChoice.PLAY_STREAM_MEDIA -> {
                        JwPlayerStreamResourceRequest(res.mUniqueId)
                    }
                    CourseOpenerUserRequester.JwPlayerUserChoice.START_DOWNLOAD_HD -> {
                        JwPlayerVideoResourceRequest(res.mUniqueId, VideoUtils.VideoQualityType.HD)
                    }
                    CourseOpenerUserRequester.JwPlayerUserChoice.START_DOWNLOAD_SD -> {
                        JwPlayerVideoResourceRequest(res.mUniqueId, VideoUtils.VideoQualityType.SD)
                    }
                    CourseOpenerUserRequester.JwPlayerUserChoice.START_DOWNLOAD_AUDIO -> {
                        JwPlayerAudioResourceRequest(res.mUniqueId)
                    }
                    else -> throw RuntimeException("CourseOpener - showJwPlayerDialog(): Unknown dialog choice -> $choice")
                }

                // The listener is registered before getResourceUrl runs, so no callback is missed.
                // The result is then handled asynchronously in the listener rather than here.
                jwPlayerResourceProvider.registerListener(getJwPlayerProviderListener(jwPlayerResourceProvider, doc, questionId, res))
                jwPlayerResourceProvider.getResourceUrl(request)
            }
        }
    }

    /**
     * Builds the provider chain: network client, API, remote data source (with the LMS URL prefix,
     * the endpoint suffix and the user's token), repository, use case, requester factory and
     * provider. The token is read at build time, so each choice uses the token stored at that
     * moment.
     */
    private fun getJwPlayerProvider(context: Context) : JwPlayerResourceProvider {
        val urlSuffix = context.getString(R.string.LMS_GET_JWPLAYER_RESOURCE)
        val urlPrefix = context.getString(R.string.PREFIX_LMS_URL)
        val client = createNetworkClient("https://www.lms-host.example")
        val api = client.create(JwPlayerResourceApi::class.java)
        val userToken = UserLMS.getInstance(context).mToken
        val remoteDataSource = JwpResourceRemoteDataSourceImpl(api, urlPrefix, urlSuffix, userToken)
        val repository = JwPlayerResourceRepositoryImpl(remoteDataSource)
        val useCase = FetchJwPlayerResourceUseCase(repository)
        val requesterFactory = JwPlayerResourceRequesterFactory(useCase, context)
        return JwPlayerResourceProviderImpl(requesterFactory)
    }

    /**
     * Creating the listener also creates and configures its progress dialog. Every terminal
     * callback calls dismissProgressDialog, which destroys the provider. Dismissing the dialog
     * calls destroy again through the dismiss listener, so destroy can run twice for one request.
     */
    private fun getJwPlayerProviderListener(jwPlayerResourceProvider: JwPlayerResourceProvider, doc: JwPlayerDownloadableDocument, questionId: String, resource: Resource): JwPlayerResourceProvider.Listener {
        return object : JwPlayerResourceProvider.Listener {
            val progressDialog = CircleProgressDialog(mActivity, true)

            init {
                initProgressDialog()
            }

            override fun onJwPlayerResourceLoading() {
                // The dialog is shown only while the activity is neither finishing nor destroyed,
                // because showing a dialog on a dead window fails.
                if(!mActivity.isFinishing && !mActivity.isDestroyed) {
                    progressDialog.show()
                }
            }

            override fun onJwPlayerResourceSuccess(result: JwPlayerResourceResult) {
                // Results are acted on only while the activity is alive. The dialog cleanup and
                // provider destroy after this block run in either case.
                if(!mActivity.isFinishing && !mActivity.isDestroyed) {
                    when (result) {
                        // Stream
                        is JwPlayerStreamResourceResult -> {
                            // A stream result plays at once instead of being downloaded, using
                            // rich media when the resource qualifies; this check does not depend
                            // on connectivity.
                            doc.mJwPlayerMediaType = JwPlayerMediaType.STREAM
                            if(RichMediaHelper.isRichMedia(resource)) {
                                openRichmediaVideo(
                                    mActivity,
                                    resource.mId, // resourceId
                                    resource.mVersionId, // usrResourceId
                                    result.resourceUrl, // videoUrl
                                    doc,
                                    RichMediaHelper.getDiaporamaUrl(resource), // slideURL
                                    RichMediaHelper.getChapterUrl(resource), // chapterURL
                                    "", // questionId
                                )
                            }
                            else{
                                // mapToConfig turns the stream result into the configuration
                                // passed to the video reader.
                                openStandaloneVideo(mActivity, doc, questionId, result.mapToConfig())
                            }
                        }
                        // Download
                        else -> {
                            // For download results, the media type is recorded on the document,
                            // and for video also the height of the quality that was fetched. An
                            // unexpected result class throws.
                            when (result) {
                                // Video
                                is JwPlayerVideoResourceResult -> {
                                    doc.mJwPlayerVideoHeight = result.videoHeight
                                    doc.mJwPlayerMediaType = JwPlayerMediaType.VIDEO
                                }
                                // Audio
                                is JwPlayerAudioResourceResult -> {
                                    doc.mJwPlayerMediaType = JwPlayerMediaType.AUDIO
                                }
                                // Stream
                                is JwPlayerStreamResourceResult -> {
                                    doc.mJwPlayerMediaType = JwPlayerMediaType.STREAM
                                }
                                else -> {
                                    throw RuntimeException("CourseOpener - onJwPlayerResourceSuccess(): Unknown JwPlayerResourceResult class type!")
                                }
                            }
                            // The document is rewritten with the fetched URL, poster and resource
                            // id, and its file paths are regenerated from a name built from the
                            // document. It is saved before the service resumes it, so the stored
                            // record already holds the new URL.
                            doc.mAttemptCpt = 0
                            doc.mJwPlayerPosterUrl = result.posterUrl
                            doc.mJwPlayerResourceId = result.resourceId
                            doc.mDownloadUrl = result.resourceUrl
                            doc.generateDownloadFilePaths(
                                JwPlayerDownloadableDocument.buildFileNameFromDocument(doc), mActivity.applicationContext
                            )
                            DownloadableDocument.DownloadableDocuments.updateDocument(mActivity.contentResolver, doc)
                            mDownloadService!!.resumeDownloadsForDocumentWithIds(ArrayList<String>().apply {
                                add(doc.mDbId)
                            })
                        }
                    }
                }
                // Runs whether or not the result was used, so the provider is always released
                // after a success.
                dismissProgressDialog()
            }

            /**
             * The provider is destroyed whether or not the activity is alive. The dialog is
             * dismissed only while the activity's window still exists.
             */
            override fun onJwPlayerResourceFailed(message: String) {
                if(!mActivity.isFinishing && !mActivity.isDestroyed) {
                    Log.e(TAG, "onJwPlayerResourceFailed() - ERROR: $message")
                    Toast.makeText(
                        mActivity,
                        mActivity.getString(R.string.course_opener_jwplayer_error_download_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }
                dismissProgressDialog()
            }

            /**
             * Only the video case puts the missing quality name, such as HD or SD, into the toast.
             * Audio, stream and other requests share the generic download-failed message.
             */
            override fun onJwPlayerResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest) {
                when (jwpResourceRequest) {
                    is JwPlayerVideoResourceRequest -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: Video resource ${jwpResourceRequest.videoQuality.name} NOT found!")
                        Toast.makeText(
                            mActivity,
                            String.format(
                                mActivity.getString(R.string.course_opener_jwplayer_error_video_not_found),
                                jwpResourceRequest.videoQuality.name
                            ), Toast.LENGTH_LONG
                        ).show()
                    }
                    is JwPlayerAudioResourceRequest -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: Audio resource (id: ${jwpResourceRequest.resourceId}) NOT found!")
                        Toast.makeText(
                            mActivity,
                            mActivity.getString(R.string.course_opener_jwplayer_error_download_failed),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is JwPlayerStreamResourceRequest -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: HLS resource (id: ${jwpResourceRequest.resourceId}) NOT found!")
                        Toast.makeText(
                            mActivity,
                            mActivity.getString(R.string.course_opener_jwplayer_error_download_failed),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        Log.e(TAG, "onJwPlayerResourceNotFound() - ERROR: Resource (id: ${jwpResourceRequest.resourceId}) NOT found!")
                        Toast.makeText(
                            mActivity,
                            mActivity.getString(R.string.course_opener_jwplayer_error_download_failed),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                dismissProgressDialog()
            }

            /**
             * Cancelling the dialog shows a short "download canceled" toast and destroys the
             * provider. A dismissal by any other route also destroys it.
             */
            private fun initProgressDialog() {
                val message = mActivity.getString(R.string.chargement_en_cours)
                progressDialog.setMessage(message)
                progressDialog.setOnDismissListener { onProgressDialogDismissed() }
                progressDialog.setOnCancelListener {
                    Toast.makeText(
                        mActivity,
                        mActivity.getString(R.string.course_opener_jwplayer_message_download_canceled),
                        Toast.LENGTH_SHORT
                    ).show()
                    onProgressDialogDismissed()
                }
            }

            /**
             * Called at the end of every success, failure and not-found callback.
             */
            fun dismissProgressDialog() {
                jwPlayerResourceProvider.destroy()
                // The provider is destroyed even when the activity is already destroyed; only the
                // dismiss call is skipped then.
                if (!mActivity.isDestroyed) {
                    if (progressDialog.isShowing) progressDialog.dismiss()
                }
            }

            /**
             * Serves both the dismiss and the cancel listeners of the progress dialog.
             */
            fun onProgressDialogDismissed() {
                jwPlayerResourceProvider.destroy()
            }
        }
    }

    /**
     * Looks the resource up by the document's mRessourceDbId. If no resource matches, nothing is
     * stored. The value saved is the current time in milliseconds since the epoch.
     */
    private fun saveLastOpenDateForResource(context: Context, id: String) {
        val resource = Resource.getResourceWithDbId(context.contentResolver, id, true)
        if (resource != null) {
            resource.mLastOpenDate = System.currentTimeMillis()
            Resource.Resources.updateResourceInDb(context.contentResolver, resource)
        }
    }

    /**
     * Logs a VIEW_ITEM event carrying the document's id, name, a fixed item type and the open
     * type. The activity's application must be MyApplication, or the cast throws.
     */
    private fun sendAnalyticsResourceOpened(activity: Activity, doc: DownloadableDocument, openType: String) {
        val myApplication = activity.application as MyApplication
        val analyticsManager = myApplication.tracker
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, doc.mId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, doc.mName)
        bundle.putString("ITEM_TYPE", "DownloadableDocument")
        bundle.putString("OPEN_TYPE", openType)
        analyticsManager.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }

    /**
     * A cancellable dialog whose only OK button cancels it. It is shown for mType values that
     * match no branch of the dispatch.
     */
    private fun showDialogNotHandledType(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.not_available)
            .setCancelable(true)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.cancel() }
            .show()
    }
}
