/*
 * Builds the feedback form's views once, at construction, and reuses them for every dialog. show()
 * reports "open" to the service and attaches the form to a new dialog. The positive button runs
 * submit(), which checks the fields, builds the JSON body and sends it through post(). post()
 * sends the request asynchronously on OkHttp and returns the outcome to the main thread. The name,
 * properties and attachments are kept between dialogs. Only a successful send clears the message
 * and the attachments.
 */
package com.draledex.lib.ui.doorbell.custom

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.studilib.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

/**
 * Feedback dialog of the Doorbell service: a message, an e-mail, an optional 0-10 rating and the
 * ids of attachments uploaded beforehand. Showing it tells the service the form was opened; the
 * send button posts the form and closes the dialog once the service accepted it.
 */
class CustomDoorbell(private val activity: Activity, id: Int, private val apiKey: String) {

    /**
     * Each call adds its action to this base. Example: for id 42 a submit goes to
     * <URL_DOORBELL_API>applications/42/submit?key=<apiKey>.
     */
    private val applicationUrl = activity.getString(R.string.URL_DOORBELL_API) + "applications/" + id + "/"
    /**
     * One client for every request made by this instance.
     */
    private val client = OkHttpClient()
    /**
     * Handler on the main looper, so completion callbacks can touch the dialog and show toasts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Exposed so a caller can set more on it. show() replaces the view and both buttons each time.
     */
    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
    val messageField: EditText = EditText(activity)
    val emailField: EditText = EditText(activity)
    /**
     * Public, so a caller can hide the powered-by line.
     */
    val poweredByField: View
    private val npsLayout: View
    private val npsBar: SeekBar
    private val rootView: LinearLayout

    /**
     * The platform's OK and Cancel labels are the defaults. The setters only affect dialogs
     * created by a later show().
     */
    private var positiveButtonText: String = activity.getString(android.R.string.ok)
    private var negativeButtonText: String = activity.getString(android.R.string.cancel)
    private var name: String = ""
    /**
     * Decides whether "nps" is sent at all; hiding the bar alone would still send its value.
     */
    private var npsEnabled = true
    /**
     * Extra key/values sent whole under "properties". JSONObject.put replaces an earlier value
     * with the same key.
     */
    private val properties = JSONObject()
    /**
     * Ids of files uploaded beforehand. They survive failed sends and are cleared only on success
     * or by clearAttachments().
     */
    private val attachments = ArrayList<Int>()

    init {
        // 16 dp in pixels, e.g. 32 px at density 2.0. The bottom padding stays 0.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        rootView = LinearLayout(activity)
        rootView.orientation = LinearLayout.VERTICAL
        rootView.setPadding(padding, padding, padding, 0)

        messageField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        messageField.minLines = 3
        emailField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        val npsLabel = TextView(activity)
        npsLabel.text = activity.getString(R.string.doorbell_nps_label)
        npsBar = SeekBar(activity)
        // The rating runs from 0 to 10 and starts at 5.
        npsBar.max = 10
        npsBar.progress = 5
        val npsValue = TextView(activity)
        npsValue.text = npsBar.progress.toString()
        // Keeps the number under the bar in step with it, for user and code changes alike, since
        // fromUser is not checked.
        npsBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                npsValue.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        val nps = LinearLayout(activity)
        nps.orientation = LinearLayout.VERTICAL
        nps.addView(npsLabel)
        nps.addView(npsBar)
        nps.addView(npsValue)
        npsLayout = nps

        val poweredBy = TextView(activity)
        poweredBy.text = activity.getString(R.string.doorbell_powered_by)
        poweredByField = poweredBy

        // Order in the dialog: message, e-mail, rating, powered-by line.
        rootView.addView(messageField)
        rootView.addView(emailField)
        rootView.addView(npsLayout)
        rootView.addView(poweredByField)
    }

    fun setPositiveButtonText(text: String) {
        positiveButtonText = text
    }

    fun setNegativeButtonText(text: String) {
        negativeButtonText = text
    }

    fun setEmail(email: String?) {
        emailField.setText(email)
    }

    fun setName(name: String) {
        this.name = name
    }

    fun addProperty(key: String, value: Any) {
        properties.put(key, value)
    }

    /**
     * Nothing in this class turns the rating back on once it is disabled.
     */
    fun disableNPSRatings() {
        npsEnabled = false
        npsLayout.visibility = View.GONE
    }

    /**
     * Ids are appended as given, duplicates included.
     */
    fun addAttachments(ids: List<Int>) {
        attachments.addAll(ids)
    }

    fun clearAttachments() {
        attachments.clear()
    }

    fun show(): AlertDialog {
        // "open" is posted with an empty body and no callback, so a failure is only logged.
        post("open", "")

        (rootView.parent as? ViewGroup)?.removeView(rootView)
        val dialog = dialogBuilder
            .setView(rootView)
            .setPositiveButton(positiveButtonText, null)
            .setNegativeButton(negativeButtonText) { d, _ -> d.cancel() }
            .create()
        // getButton only gives the button once the dialog has been shown, so the listener is set
        // after show().
        dialog.show()
        // Replaces the default click so the dialog stays open until the form is accepted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit(dialog) }
        return dialog
    }

    private fun submit(dialog: AlertDialog) {
        // Both values are trimmed, so a message of spaces counts as empty.
        val message = messageField.text.toString().trim()
        val email = emailField.text.toString().trim()
        if (message.isEmpty()) {
            messageField.error = activity.getString(R.string.doorbell_error_message_empty)
            return
        }
        // An empty e-mail fails this check too, so an e-mail is required.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.error = activity.getString(R.string.doorbell_error_email_invalid)
            return
        }

        // Example body:
        // {"message":"…","email":"…","name":"","properties":{},"attachments":[3,7],"language":"en","nps":5}.
        val body = JSONObject()
        body.put("message", message)
        body.put("email", email)
        body.put("name", name)
        body.put("properties", properties)
        body.put("attachments", JSONArray(attachments))
        body.put("language", Locale.getDefault().language)
        if (npsEnabled) {
            body.put("nps", npsBar.progress)
        }

        // Disabled while the request runs, to stop a second send. It is re-enabled in the callback
        // whatever the outcome.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        post("submit", body.toString()) { success ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
            if (success) {
                Toast.makeText(activity, R.string.doorbell_submit_success, Toast.LENGTH_LONG).show()
                // Only the message is emptied; the e-mail and name stay for the next dialog.
                messageField.setText("")
                clearAttachments()
                dialog.dismiss()
            } else {
                Toast.makeText(activity, R.string.doorbell_submit_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * POSTs a JSON body to applications/{id}/{action}?key=...; the result is delivered on the
     * main thread.
     */
    private fun post(action: String, json: String, onDone: ((Boolean) -> Unit)? = null) {
        // The key is joined to the URL as given. The body is sent as JSON even when it is empty.
        val request = Request.Builder()
            .url(applicationUrl + action + "?key=" + apiKey)
            .header("User-Agent", "Doorbell Android SDK")
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        // enqueue runs the call off the main thread. Both outcomes hop back through mainHandler.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("CustomDoorbell", "$action failed: ${e.message}")
                // onDone is null for "open", so nothing runs there.
                mainHandler.post { onDone?.invoke(false) }
            }

            override fun onResponse(call: Call, response: Response) {
                // isSuccessful is true for codes 200–299. The response is closed because its body
                // is never read.
                val success = response.isSuccessful
                response.close()
                mainHandler.post { onDone?.invoke(success) }
            }
        })
    }
}
