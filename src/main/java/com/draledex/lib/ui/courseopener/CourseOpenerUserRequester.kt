/*
 * Offers the user a list of actions for opening a course document, picked by the document's
 * download status, and reports the chosen action to a listener as an enum value. Each request call
 * builds localized labels from a status switch. It then either passes a lone label straight on or
 * shows a Material single-choice dialog. The pick is turned back into an enum by comparing the
 * chosen label's text with the string resources, so the labels built and the labels matched must
 * come from the same resources. A plain path and a JW Player path run side by side, each with its
 * own label enum, listener and result enum.
 */
package com.draledex.lib.ui.courseopener

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.studilib.R

/**
 * Needs a live activity for string lookup, dialog building and the connectivity check; a finishing
 * or destroyed one makes the dialog path return without notifying.
 */
class CourseOpenerUserRequester(private val activity: Activity) {
    companion object {
        private const val TAG = "CourseOpenerUserRequester"
    }

    /**
     * Result values for the plain path; there is no resume value, so a resume pick reaches the
     * listener as START_DOWNLOAD.
     */
    enum class UserChoice {
        PLAY_STREAM_MEDIA,
        START_DOWNLOAD,
        PAUSE_DOWNLOAD,
        OPEN_DOWNLOAD_MANAGER
    }

    /**
     * Result values for the JW Player path; unlike UserChoice it keeps resume separate and splits
     * downloads into HD, SD and audio.
     */
    enum class JwPlayerUserChoice {
        PLAY_STREAM_MEDIA,
        PLAY_LOCAL_MEDIA,
        START_DOWNLOAD_HD,
        START_DOWNLOAD_SD,
        START_DOWNLOAD_AUDIO,
        RESUME_DOWNLOAD,
        PAUSE_DOWNLOAD,
        OPEN_DOWNLOAD_MANAGER
    }

    interface Listener {
        fun onUserChoice(choice: UserChoice)
    }

    interface JwPlayerListener {
        fun onUserChoice(choice: JwPlayerUserChoice)
    }

    /**
     * Gives at most one listener call per request; if the dialog is cancelled without a pick, no
     * call is made.
     */
    fun request(doc: DownloadableDocument, listener: Listener) {
        val choices = getChoicesArray(doc)

        // A single label needs no dialog, so index 0 is reported at once, even if the activity is
        // finishing.
        if (choices.size == 1) {
            // For this corner case, auto-send the unique choice to listener.
            notifyListener(choices, 0, listener)
        } else {
            // A dialog cannot be shown on a finishing or destroyed activity, so the request ends
            // here with no listener call.
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            val builder = MaterialAlertDialogBuilder(activity)

            // Checked item -1 leaves nothing preselected; the listener runs before dismiss, while
            // the dialog is still on screen.
            builder.setSingleChoiceItems(choices, -1) { dialog, which ->
                notifyListener(choices, which, listener)
                dialog.dismiss()
            }

            builder.show()
        }
    }
    /**
     * Same flow as the plain request but with the JW Player labels; here a lone choice does occur,
     * for status 0 when offline.
     */
    fun request(doc: JwPlayerDownloadableDocument, listener: JwPlayerListener) {
        val choices = getJwPlayerChoicesArray(doc)

        if (choices.size == 1) {
            // For this corner case, auto-send the unique choice to listener.
            notifyListener(choices, 0, listener)
        } else {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            val builder = MaterialAlertDialogBuilder(activity)

            builder.setSingleChoiceItems(choices, -1) { dialog, which ->
                notifyListener(choices, which, listener)
                dialog.dismiss()
            }

            builder.show()
        }
    }
    /**
     * Label resources for the plain path; RESUME_DOWNLOAD is shown for status 5 and mapped in
     * notifyListener.
     */
    private enum class DialogChoice(val stringId: Int) {
        PLAY_STREAM_MEDIA(R.string.course_opener_dialog_choice_PLAY_STREAM_MEDIA),
        START_DOWNLOAD(R.string.course_opener_dialog_choice_START_DOWNLOAD),
        RESUME_DOWNLOAD(R.string.course_opener_dialog_choice_RESUME_DOWNLOAD),
        PAUSE_DOWNLOAD(R.string.course_opener_dialog_choice_PAUSE_DOWNLOAD),
        OPEN_DOWNLOAD_MANAGER(R.string.course_opener_dialog_choice_OPEN_DOWNLOAD_MANAGER)
    }
    /**
     * Label resources for the JW Player path, one per JwPlayerUserChoice value; their texts must
     * differ, because notifyListener tells them apart by text alone.
     */
    private enum class JWPlayerDialogChoice(val stringId: Int) {
        PLAY_STREAM_MEDIA(R.string.course_opener_jwplayer_dialog_choice_PLAY_STREAM_MEDIA),
        PLAY_LOCAL_MEDIA(R.string.course_opener_jwplayer_dialog_choice_PLAY_LOCAL_MEDIA),
        START_DOWNLOAD_HD(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_HD),
        START_DOWNLOAD_SD(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_SD),
        START_DOWNLOAD_AUDIO(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_AUDIO),
        RESUME_DOWNLOAD(R.string.course_opener_jwplayer_dialog_choice_RESUME_DOWNLOAD),
        PAUSE_DOWNLOAD(R.string.course_opener_jwplayer_dialog_choice_PAUSE_DOWNLOAD),
        OPEN_DOWNLOAD_MANAGER(R.string.course_opener_jwplayer_dialog_choice_OPEN_DOWNLOAD_MANAGER)
    }

    // Values are DownloadableDocument download status codes.
    private fun getChoicesArray(doc: DownloadableDocument): Array<CharSequence> {
        // Returns two or three labels, and a label's array position is its dialog index. For
        // example, status 5 gives stream, resume, manager, and a tap on index 1 reports
        // START_DOWNLOAD.
        return when (doc.mDownloadStatus) {
            4 -> arrayOf(
                activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(DialogChoice.PAUSE_DOWNLOAD.stringId),
                activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            5 -> arrayOf(
                activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(DialogChoice.RESUME_DOWNLOAD.stringId),
                activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            6 -> arrayOf(
                activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            // Status 2 gets the same three labels as status 4.
            2 -> arrayOf(
                activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(DialogChoice.PAUSE_DOWNLOAD.stringId),
                activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            else -> arrayOf(
                activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(DialogChoice.START_DOWNLOAD.stringId)
            )
        }
    }
    /**
     * Reads the same mDownloadStatus field as the plain path; for any status not listed it offers
     * streaming plus a download in three qualities.
     */
    private fun getJwPlayerChoicesArray(doc: DownloadableDocument): Array<CharSequence> {
        return when (doc.mDownloadStatus) {
            4 -> arrayOf(
                activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(JWPlayerDialogChoice.PAUSE_DOWNLOAD.stringId),
                activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            5 -> arrayOf(
                activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(JWPlayerDialogChoice.RESUME_DOWNLOAD.stringId),
                activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            6 -> arrayOf(
                activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            2 -> arrayOf(
                activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(JWPlayerDialogChoice.PAUSE_DOWNLOAD.stringId),
                activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
            )
            // Status 0 always offers local playback; streaming is added only when a network is
            // connected.
            0 -> {
                if (ConnectivityHelper.isConnectedToNetwork(activity)) {
                    arrayOf(
                        activity.getString(JWPlayerDialogChoice.PLAY_LOCAL_MEDIA.stringId),
                        activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId)
                    )
                } else {
                    // Offline this is the only label, so request skips the dialog and reports
                    // PLAY_LOCAL_MEDIA directly.
                    arrayOf(
                        activity.getString(JWPlayerDialogChoice.PLAY_LOCAL_MEDIA.stringId)
                    )
                }
            }
            else -> arrayOf(
                activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_HD.stringId),
                activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_SD.stringId),
                activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_AUDIO.stringId)
            )
        }
    }

    /**
     * Maps an index back to an enum by matching the label text against each resource in turn. The
     * first equal text wins, so two resources with the same text would both report the earlier
     * branch.
     */
    private fun notifyListener(choices: Array<CharSequence>, choiceIndex: Int, listener: Listener) {
        when (choices[choiceIndex]) {
            activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId) -> {
                listener.onUserChoice(UserChoice.PLAY_STREAM_MEDIA)
            }
            activity.getString(DialogChoice.START_DOWNLOAD.stringId) -> {
                listener.onUserChoice(UserChoice.START_DOWNLOAD)
            }
            // A resume pick is reported as START_DOWNLOAD, so the listener cannot tell a resume
            // from a fresh start.
            activity.getString(DialogChoice.RESUME_DOWNLOAD.stringId) -> {
                listener.onUserChoice(UserChoice.START_DOWNLOAD)
            }
            activity.getString(DialogChoice.PAUSE_DOWNLOAD.stringId) -> {
                listener.onUserChoice(UserChoice.PAUSE_DOWNLOAD)
            }
            activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId) -> {
                listener.onUserChoice(UserChoice.OPEN_DOWNLOAD_MANAGER)
            }
            else -> {
                // Reached when the label matches none of the resources; the exception leaves
                // through the dialog click handler or through request.
                throw RuntimeException(
                    "CourseOpenerUserRequester - manageUserChoice(): Unknown dialog choice -> $choiceIndex"
                )
            }
        }
    }

    /**
     * Same text matching as the plain overload, over all eight JW Player labels; branch order does
     * not matter while the texts are distinct.
     */
    private fun notifyListener(choices: Array<CharSequence>, choiceIndex: Int, listener: JwPlayerListener) {
        when (choices[choiceIndex]) {
            activity.getString(JWPlayerDialogChoice.PLAY_LOCAL_MEDIA.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.PLAY_LOCAL_MEDIA)
            }

            activity.getString(JWPlayerDialogChoice.RESUME_DOWNLOAD.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.RESUME_DOWNLOAD)
            }

            activity.getString(JWPlayerDialogChoice.PAUSE_DOWNLOAD.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.PAUSE_DOWNLOAD)
            }

            activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.OPEN_DOWNLOAD_MANAGER)
            }

            activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.PLAY_STREAM_MEDIA)
            }

            activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_HD.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.START_DOWNLOAD_HD)
            }

            activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_SD.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.START_DOWNLOAD_SD)
            }

            activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_AUDIO.stringId) -> {
                listener.onUserChoice(JwPlayerUserChoice.START_DOWNLOAD_AUDIO)
            }

            else -> {
                // Any unmatched label ends here; the message carries the index, not the label
                // text.
                throw RuntimeException(
                    "CourseOpenerUserRequester - manageJwPlayerUserChoice(): Unknown dialog choice -> $choiceIndex"
                )
            }
        }
    }
}
