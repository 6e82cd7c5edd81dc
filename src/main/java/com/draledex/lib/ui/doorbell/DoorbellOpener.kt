/*
 * Sets up a CustomDoorbell feedback dialog for the current user and shows it, optionally after
 * uploading a log file whose returned ids become attachments. showDialog resets the dialog first.
 * With a file, it hands the work to DoorbellUploader on a background thread. The uploader's
 * listener then reports the outcome to uploadListener and shows the dialog on the UI thread,
 * whether the upload succeeded or not.
 */
package com.draledex.lib.ui.doorbell

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.doorbell.custom.CustomDoorbell
import com.draledex.module_presentation_base.extensions.ThreadsHelper
import com.studilib.R
import org.jetbrains.anko.doAsync
import java.io.File
import java.util.concurrent.Future

class DoorbellOpener(private val activity: Activity) {

    /**
     * Created on first use by initDoorbell from init; the id resource must parse as an Int or
     * toInt throws.
     */
    internal val doorbell: CustomDoorbell by lazy { CustomDoorbell(activity, id.toInt(), apiKey) }
    private val id : String by lazy { activity.resources.getString(R.string.doorbel_id) }
    private val apiKey: String by lazy { activity.resources.getString(R.string.doorbel_key) }
    private val doorbellUploader: DoorbellUploader by lazy { DoorbellUploader(id, apiKey, activity.getString(R.string.URL_DOORBELL_API)) }
    private var alertDialog: AlertDialog? = null
    var uploadListener : Listener? = null

    private val doorbellUploaderListener = object : DoorbellUploader.Listener {
        override fun onSuccess(ids: List<Int>) {
            doorbell.addAttachments(ids)
            uploadListener?.onUploadTerminated(true)
            showDialog()
        }
        override fun onError() {
            uploadListener?.onUploadTerminated(false)
            showDialog()
        }
        // Shows the feedback dialog once the upload is over, keeping the attachments
        private fun showDialog() { ThreadsHelper.runOnUiThread { alertDialog = doorbell.show() } }
    }

    init {
        initDoorbell()
    }

    private fun initDoorbell() {
        val userLMS = UserLMS.getInstance(activity.applicationContext)
        doorbell.poweredByField.visibility = View.GONE
        doorbell.dialogBuilder.setTitle(activity.getString(R.string.doorbell_dialog_title))
        doorbell.emailField.hint = activity.getString(R.string.doorbell_dialog_field_email_hint)
        doorbell.messageField.hint = activity.getString(R.string.doorbell_dialog_field_message_hint)
        doorbell.setPositiveButtonText(activity.getString(R.string.send))
        doorbell.setNegativeButtonText(activity.getString(R.string.button_cancel))

        // Signed-in users get their email and full name prefilled and the email field hidden;
        // others must type an email.
        if (userLMS.isConnected) {
            doorbell.setEmail(userLMS.mEmail)
            doorbell.setName(userLMS.mFirstName + " " + userLMS.mLastName)
            doorbell.addProperty("loggedIn", true)
            doorbell.emailField.visibility = View.GONE
        }
        else {
            doorbell.addProperty("loggedIn", false)
            doorbell.emailField.visibility = View.VISIBLE
        }

    }

    /**
     * Clears the previous session before each showing. With the uploader listener detached,
     * callbacks from an earlier upload do nothing until a new upload sets it again. initDoorbell
     * then reapplies the user fields in case the login state changed.
     */
    private fun reset() {
        doorbellUploader.listener = null
        alertDialog?.dismiss()
        alertDialog = null
        doorbell.disableNPSRatings()
        doorbell.messageField.setText("")
        doorbell.clearAttachments()
        initDoorbell()
    }

    fun showDialog(logFile: File? = null) {
        reset()
        // Without a log file the dialog opens at once; with one, it opens only from
        // doorbellUploaderListener once the upload ends.
        if (logFile == null) alertDialog = doorbell.show()
        else {
            doorbellUploader.listener = doorbellUploaderListener
            uploadListener?.onUploadStart()
            uploadFileAsync(doorbellUploader, logFile)
        }
    }

    private fun uploadFileAsync(uploader: DoorbellUploader, file: File): Future<Unit> {
        // doAsync runs uploadFile off the calling thread, and uploadFile itself only enqueues the
        // request.
        return uploader.doAsync { uploader.uploadFile(file) }
    }


    /**
     * onUploadStart fires before the upload begins, and onUploadTerminated fires with its result
     * just before the dialog is shown.
     */
    interface Listener {
        fun onUploadStart()
        fun onUploadTerminated(isSuccessful : Boolean)
    }
}
