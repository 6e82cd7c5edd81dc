/*
 * Shows a dialog that lists the downloadable documents of one resource. Each row has a type icon,
 * a download status and a click action that opens the document through CourseOpener. The resource
 * id and optional question id come from the fragment arguments. onCreateView loads the resource
 * and starts a cursor loader, and onLoadFinished turns the loader's rows into child views of
 * mParent. While the dialog is resumed it stays bound to DocumentDownloadService, and that service
 * is handed to CourseOpener on each click.
 */
package com.draledex.lib.ui.courseopener

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.data.provider.Provider
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.services.downloads.DocumentDownloadService.DocumentDownloadServiceBinder
import com.studilib.R

class DialogResourceSelection : DialogFragment(),
    LoaderManager.LoaderCallbacks<Cursor?> {
    /**
     * Stores the service taken from the binder so row clicks can pass it to CourseOpener.
     * mDownloadService stays null until the connection completes and goes back to null on
     * disconnect, so CourseOpener can receive null.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mDownloadService = (service as DocumentDownloadServiceBinder).service
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mDownloadService = null
        }
    }
    private var mDownloadService: DocumentDownloadService? = null
    /**
     * Records that bindService was called, so doUnbindService only unbinds a connection this
     * fragment made and never unbinds twice.
     */
    private var mIsBound = false
    private lateinit var mResourceID: String
    private lateinit var mResource : Resource
    private lateinit var mParent: LinearLayout
    private lateinit var mQuestionId: String
    private var mContext: Context? = null
    private lateinit var mTvTitle: TextView

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. Binding is skipped when
     * the fragment is not attached to an activity.
     */
    private fun doBindService() {
        if (activity != null) {
            requireActivity().bindService(
                Intent(
                    activity,
                    DocumentDownloadService::class.java
                ), mConnection, Context.BIND_AUTO_CREATE
            )
            mIsBound = true
        }
    }

    /**
     * If the activity is already gone while mIsBound is true, nothing is unbound and the flag
     * stays true.
     */
    private fun doUnbindService() {
        if (mIsBound && activity != null) {
            requireActivity().unbindService(mConnection)
            mIsBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always puts both keys. The resource id is required and the !! throws if it
        // is missing, while an absent question id falls back to an empty string.
        if (arguments != null) {
            mResourceID = requireArguments().getString(ARG_RESOURCE_ID)!!
            mQuestionId = requireArguments().getString(ARG_QUESTION_ID, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.dialog_resource_selection, container, false)
        mTvTitle=view.findViewById(R.id.tv_resource_title)
        mParent = view.findViewById(R.id.dialog_content_resource)
        val contentResolver = inflater.context.contentResolver
        // The resource must be loaded before initLoader, because onCreateLoader reads
        // mResource.mDbId. The query runs on the calling thread.
        mResource = Resource.getResourceByIdWithChild(contentResolver, mResourceID, true)

        // When the view is recreated, initLoader reuses a loader that already has this id. If that
        // loader already holds data, onLoadFinished runs again with it, which is why that method
        // also handles views that already exist.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_DOCUMENT_ID,null,this)

        return view
    }

    /**
     * The context is kept here because the status helpers resolve strings and colors through it
     * with !!. It is set before super.onAttach runs.
     */
    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }

    /**
     * Only one loader id is ever started, so id and args are ignored. The query is keyed by the
     * resource's database id.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
        val loader: CursorLoader =
            DownloadableDocuments.getCursorLoaderFromRessourceDbId(mContext, mResource.mDbId)
        return loader
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
        when(loader.id) {
            Provider.CURSOR_LOADER_DOCUMENT_ID -> {
                if (cursor != null) {
                    // An empty cursor returns early, leaving the title and any existing rows
                    // unchanged.
                    if (cursor.getCount() == 0) {
                        return
                    }
                    mTvTitle.text = mResource.mTitle
                    // The first load inflates one row per listed document. Later loads reuse the
                    // rows already in mParent, add rows for extra documents and remove rows left
                    // over, so a reload refreshes the rows in place.
                    val updateView: Boolean = mParent.childCount == 0
                    val builder: DownloadableDocumentBuilder = DownloadableDocumentBuilder()
                    // Number of skipped documents, used to map cursor positions to existing child views
                    var otherDoc = 0
                    // An activity is required to inflate rows and to open documents. Without one,
                    // no row is built or trimmed.
                    if (cursor.moveToFirst() && activity != null) {
                        do {
                            // A single builder is reused for every cursor row. Its result is cast
                            // to a nullable DownloadableDocument, and a null result is counted as
                            // skipped.
                            val document: DownloadableDocument? =
                                builder.cursor(cursor).build() as DownloadableDocument?

                            if (document != null && (document.mType != "chapitre" && document.mType != "diaporama")) {
                                val itemResourceDocument: View
                                if (updateView) {
                                    val inflater: LayoutInflater? = requireActivity().getLayoutInflater()
                                    itemResourceDocument = inflater!!.inflate(
                                        R.layout.item_dialog_resource_selection,
                                        mParent, false
                                    )
                                } else {
                                    // When there are fewer children than listed documents,
                                    // getChildAt returns null and a fresh row is inflated. That
                                    // row is attached further down.
                                    itemResourceDocument =
                                        mParent.getChildAt(cursor.getPosition() - otherDoc)
                                            ?: requireActivity().layoutInflater.inflate(
                                                R.layout.item_dialog_resource_selection,
                                                mParent, false
                                            )
                                }
                                // Because rows are reused, every property is set again for each
                                // document (text, color, icon visibility). This keeps a row from
                                // showing state left over from the document it showed before.
                                itemResourceDocument.findViewById<TextView> (R.id.tv_resource_type).text = document.mName
                                itemResourceDocument.findViewById<TextView>(R.id.tv_resource_type)
                                    .setTextColor((ContextCompat.getColor(requireActivity().applicationContext, R.color.black)))
                                itemResourceDocument.findViewById<View> (R.id.iv_type_doc).visibility=View.VISIBLE
                                setDocTypeIcon(document, itemResourceDocument.findViewById(R.id.iv_type_doc))
                                val tvDownloadStatus = itemResourceDocument.findViewById<TextView>(R.id.tv_resource_download_status)
                                val progressBar = itemResourceDocument.findViewById<View>(R.id.progressBar)
                                val ivResourceDelete = itemResourceDocument.findViewById<View>(R.id.iv_resource_delete)
                                val tvProgress = itemResourceDocument.findViewById<TextView>(R.id.tv_progress)
                                setDownloadStatusTextViewContent(document,tvDownloadStatus,progressBar,ivResourceDelete,tvProgress)
                                // The listener is replaced on each pass and captures the current
                                // document. Incompatible types show a message dialog instead of
                                // opening.
                                itemResourceDocument.setOnClickListener {
                                    if (isIncompatibleDocType(document.mType)) {
                                        showDialogNotHandledType(requireActivity())
                                        return@setOnClickListener
                                    }
                                    val opener = CourseOpener(requireActivity() as Activity, mDownloadService)
                                    opener.openDownloadableDocument(mResourceID, mQuestionId, false, document)
                                }
                                // A reused row already has mParent as its parent, so only newly
                                // inflated rows are added.
                                if (itemResourceDocument.parent == null) {
                                    mParent.addView(itemResourceDocument)
                                }
                            } else {
                                otherDoc += 1
                            }
                        } while (cursor.moveToNext())
                        // Rows beyond the listed count are left over from an earlier, longer load.
                        // Example: 5 cursor rows with 2 skipped gives 3 listed, so with 4 children
                        // removeViews(3, 1) drops the last one.
                        val listedCount = cursor.getCount() - otherDoc
                        if (mParent.childCount > listedCount) {
                            mParent.removeViews(listedCount, mParent.childCount - listedCount)
                        }
                    }
                }
            }

        }
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {
    }

    /**
     * Incompatible types get the alert icon before the type switch runs. Any type not named in the
     * switch falls back to the default icon.
     */
    private fun setDocTypeIcon(doc: DownloadableDocument, imageView: ImageView) {
        if (isIncompatibleDocType(doc.mType)) {
            imageView.setImageResource(R.drawable.ic_menu_alert)
            return
        }
        when (doc.mType) {
            "video", "vimeo", "jwplayer" -> imageView.setImageResource(R.drawable.ic_video_type)
            "interne", "externe" -> imageView.setImageResource(R.drawable.ic_web_type)
            "quiz", "qcm_eval" -> imageView.setImageResource(R.drawable.ic_quizz_type)
            "pdf", "enonce", "corrige" -> imageView.setImageResource(R.drawable.ic_pdf_type)
            "scorm" -> imageView.setImageResource(R.drawable.ic_default_type)
            else -> imageView.setImageResource(R.drawable.ic_default_type)
        }
    }


    /**
     * These types cannot be opened from this dialog. The same check drives the icon, the status
     * text and the click handler.
     */
    private fun isIncompatibleDocType(type: String): Boolean {
        return when (type) {
            "msoffice" -> true
            "onlineformapro" -> true
            "zip" -> true
            "wearelearning" -> true
            else -> false
        }
    }

    /**
     * Chooses the status text, its color, and the visibility of the progress bar, the percentage
     * and the delete icon from the document's type and mDownloadStatus. An incompatible type
     * overrides every download status. Numbers 0 to 6 have their own branches, and any other value
     * hides the status text.
     */
    private fun setDownloadStatusTextViewContent(
        document: DownloadableDocument,
        mTvDownloadState: TextView,
        mProgress: View,
        mIvDelete: View,
        mTvProgress: TextView
    ) {
        var status: String
        if (isIncompatibleDocType(document.mType)) {
            status = getString(R.string.not_available)
            setDownloadStatus(
                status,
                View.VISIBLE,
                R.color.red,
                mTvDownloadState
            )
            mProgress.visibility = View.INVISIBLE
            mTvProgress.visibility = View.INVISIBLE
            mIvDelete.visibility = View.GONE
            return
        }
        when (document.mDownloadStatus) {
            0 -> {
                // Downloaded state: the delete icon is shown, and its click removes the stored
                // content through the content resolver. This method does not redraw the row.
                status = mContext!!.getString(R.string.downloaded)
                setDownloadStatus(
                    status,
                    View.VISIBLE,
                    R.color.download_state_downloaded,
                    mTvDownloadState
                )
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
                mIvDelete.setVisibility(View.VISIBLE)
                mIvDelete.setOnClickListener(View.OnClickListener {
                    DownloadableDocuments.deleteDownloadedContent(
                        requireActivity().contentResolver,
                        document
                    )
                })
            }
            1 -> {
                // Status 1 has two texts. A document that CourseOpener reports as not downloadable
                // shows the available-online string, and a downloadable one shows the other
                // string.
                if (!CourseOpener.isDocumentDownloadable(document)) status =
                    mContext!!.getString(R.string.available_online) else status =
                    mContext!!.getString(R.string.non_telecharge_consultable_en_ligne)
                setDownloadStatus(status, View.VISIBLE, R.color.black, mTvDownloadState)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.GONE
            }
            // Only an ongoing download shows both the progress bar and the percentage.
            2 -> {
                status = mContext!!.getString(R.string.download_on_going)
                setDownloadStatus(
                    status,
                    View.VISIBLE,
                    R.color.download_state_downloading,
                    mTvDownloadState
                )
                setProgress(document, mTvProgress)
                mProgress.visibility = View.VISIBLE
                mTvProgress.visibility = View.VISIBLE
                mIvDelete.visibility = View.GONE
            }
            // An available update shows the delete icon but hides both progress views. No click
            // listener is set in this branch.
            3 -> {
                status = mContext!!.getString(R.string.update_available)
                setDownloadStatus(
                    status,
                    View.VISIBLE,
                    R.color.download_state_update_available,
                    mTvDownloadState
                )
                mIvDelete.visibility = View.VISIBLE
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
            }
            // A waiting download shows the last known percentage but no progress bar.
            4 -> {
                status = mContext!!.getString(R.string.waiting)
                setDownloadStatus(
                    status,
                    View.VISIBLE,
                    R.color.download_state_downloading,
                    mTvDownloadState
                )
                setProgress(document, mTvProgress)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.VISIBLE
                mIvDelete.visibility = View.GONE
            }
            // A paused download is drawn like a waiting one: the percentage is visible, the bar is
            // hidden, and the same downloading color is used.
            5 -> {
                status = mContext!!.getString(R.string.in_pause)
                setDownloadStatus(
                    status,
                    View.VISIBLE,
                    R.color.download_state_downloading,
                    mTvDownloadState
                )
                setProgress(document, mTvProgress)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.VISIBLE
                mIvDelete.visibility = View.GONE
            }
            6 -> {
                status = mContext!!.getString(R.string.error_try_later)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_error, mTvDownloadState)
                mProgress.visibility = View.INVISIBLE
                mTvProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.GONE
            }
            else -> {
                // An unknown status shows an empty, invisible status text, and every other control
                // is hidden.
                status = ""
                setDownloadStatus(
                    status,
                    View.INVISIBLE,
                    R.color.download_state_not_downloaded,
                    mTvDownloadState
                )
                mTvProgress.visibility = View.INVISIBLE
                mProgress.visibility = View.INVISIBLE
                mIvDelete.visibility = View.GONE
            }
        }
    }

    /**
     * Resolves the color through mContext with !!, so it must only run while the fragment is
     * attached.
     */
    private fun setDownloadStatus(
        text: String,
        visibility: Int,
        colorId: Int,
        mDownloadStatus: TextView
    ) {
        mDownloadStatus.visibility = visibility
        mDownloadStatus.text = text
        mDownloadStatus.setTextColor(ContextCompat.getColor(mContext!!, colorId))
    }

    /**
     * Example: a progress of 42 is shown as "42%". The value is not clamped or formatted further.
     */
    private fun setProgress(document: DownloadableDocument, mTvProgress: TextView) {
        mTvProgress.text = document.mDownloadProgress.toString() + "%"
    }

    /**
     * A message-only dialog with an OK button that cancels it. It can also be dismissed by
     * touching outside or pressing back.
     */
    private fun showDialogNotHandledType(context: Context) {
        val dialog: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(context)
        dialog.setMessage(R.string.not_available)
            .setCancelable(true)
            .setPositiveButton(R.string.ok) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
        dialog.show()
    }

    /**
     * Binding follows resume and pause, so the service reference is released whenever the dialog
     * is paused.
     */
    override fun onResume() {
        super.onResume()
        doBindService()
    }

    override fun onPause() {
        super.onPause()
        doUnbindService()
    }

    companion object {
        const val TAG = "FRAG_DIALOG_RES_SELECTION"

        internal var ARG_RESOURCE_ID = "ARG_RESOURCE_ID"
        internal var ARG_QUESTION_ID = "ARG_QUESTION_ID"

        /**
         * Both arguments are always written, and the question id defaults to an empty string. The
         * returned fragment still has to be shown by the caller, for example with TAG.
         */
        fun newInstance(resId: String, questionId: String = ""): DialogResourceSelection {
            val frag = DialogResourceSelection()
            val b = Bundle()
            b.putString(ARG_RESOURCE_ID, resId)
            b.putString(ARG_QUESTION_ID, questionId)
            frag.arguments = b
            return frag
        }
    }
}
