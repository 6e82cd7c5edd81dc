/*
 * Builds a support report from the user id, the device details and a dump of the logcat buffer,
 * then offers it through an email chooser. Both constructors store a Context, make a
 * PermissionHelper for the storage read and write permissions, and then call init(), which takes a
 * snapshot of the device info and the user id. extractFileLog writes the report to a text file in
 * the external cache directory only when the permission is held. startEmailIntent attaches that
 * file through a FileProvider address, or puts the report inline in the email body when no file
 * comes back. The host screen must call requestUserPermission and forward its permission result to
 * onRequestPermissionsResult.
 */
package com.draledex.lib.ui.doorbell.logsExtractor

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.draledex.lib.data.profile.UserLMS
import com.draledex.module_presentation_base.extensions.authority
import com.draledex.module_presentation_base.extensions.loge
import com.draledex.module_presentation_base.helpers.PermissionHelper
import com.studilib.R
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

class LogsExtractorForSupport {
    private val context: Context

    private val mDocumentPermissions: Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val mDocumentPermissionHelper: PermissionHelper
    /**
     * Set by init(), which both constructors call as their last step, so it is ready before any
     * other public method runs.
     */
    private lateinit var deviceInfoForSupport: DeviceInfoForSupport
    /**
     * May be null; string templates then print "null" in the report and the subject.
     */
    private var userID: Int? = null

    constructor(activity: Activity) {
        this.mDocumentPermissionHelper = PermissionHelper(activity, mDocumentPermissions)
        // Must be assigned before init(), which reads the context.
        this.context = activity;
        init()
    }

    constructor(fragment: Fragment) {
        this.mDocumentPermissionHelper = PermissionHelper(fragment, mDocumentPermissions)
        this.context = fragment.requireContext();
        init()
    }

    /**
     * Public, so calling it again refreshes the device snapshot and the user id.
     */
    fun init() {
        this.deviceInfoForSupport = DeviceInfoForSupport(context)
        this.userID = UserLMS.getInstance(context).mId
    }

    fun extractFileLog(): File? {
        // No file is written without the storage permission; startEmailIntent then sends the
        // report inline instead.
        if (!mDocumentPermissionHelper.hasPermission()) {
            loge("No permission granted! Extraction log failed")
            return null
        }

        val deviceInfo = deviceInfoForSupport.getInfoFormattedLog("\n")
        val userInfo = "User ID          : $userID" + "\n"
        // Layout: the labelled user line, the device block (which starts and ends with empty
        // lines), one more newline, then the logcat text.
        val logStr: String = userInfo + deviceInfo + "\n" + extractLogsTrace()

        val newFile = createNewLogFile() ?: return null

        // Write failures are only printed, so the file is returned even if the write did not
        // complete.
        writeLogInFile(newFile, logStr)

        return newFile
    }

    fun startEmailIntent() {
        val file = extractFileLog()
        val message: String
        val uri: Uri?

        if (file == null) {
            uri = null
            val deviceInfo = deviceInfoForSupport.getInfoFormattedEmail("\n")
            // In the inline body the user id has no label, and the email layout of the device
            // block is used.
            message = userID.toString() + "\n" + deviceInfo + "\n" + extractLogsTrace()
        } else {
            // A content address of the app's FileProvider, which the mail app is allowed to read.
            uri = FileProvider.getUriForFile(context, FileProvider().authority(), file)
            message = "Logs trace have been attached to this email"
        }

        startEmailIntent(message, uri)
    }

    private fun startEmailIntent(content: String, uri: Uri?) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // A mailto address with no recipient limits the SENDTO action to mail apps and leaves the
        // recipient for the user to fill in.
        intent.data = Uri.fromParts("mailto", "", null)

        // For example, user id 42 gives the subject "[LOGS] [ANDROID] : UserId_42".
        intent.putExtra(Intent.EXTRA_SUBJECT, "[LOGS] [ANDROID] : UserId_$userID")
        intent.putExtra(Intent.EXTRA_TEXT, content)

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant covers the clip's address, and the chooser hands both on.
            intent.clipData = ClipData.newRawUri("", uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        context.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.send_email_with)
            )
        )
    }

    private fun extractLogsTrace(): String {
        var process: Process? = null
        var bufferedReader: BufferedReader? = null
        try {
            // "-d" dumps the current buffer and exits, so the read loop below ends at end of
            // stream.
            process = Runtime.getRuntime().exec("logcat -d")
            bufferedReader = BufferedReader(
                InputStreamReader(
                    process.inputStream
                )
            )

            val logStrBuilder = StringBuilder()
            logStrBuilder.append(
                "Extraction date: " +
                        SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date()) + "\n"
            )
            while (true) {
                val line = bufferedReader.readLine() ?: break
                // A newline comes before each line, so the header's own "\n" leaves one empty line
                // before the first log line.
                logStrBuilder.append("\n")
                logStrBuilder.append(line)
            }
            return logStrBuilder.toString()
        } catch (e: IOException) {
            // The failure becomes text in the report rather than an exception for the caller.
            return "ERROR! Extract logs trace failed. An exception occured :/ --> ${e.message}"
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs even after a failure, so the logcat process is not left running.
            process?.destroy()
        }
    }

    private fun writeLogInFile(file: File, logStr: String) {
        var fileWriter: FileWriter? = null
        try {
            // Opening the writer this way replaces any earlier content of the file and uses the
            // platform default charset.
            fileWriter = FileWriter(file)
            fileWriter.append(logStr)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Flush and close are guarded separately, so a failing flush still lets close run.
            if (fileWriter != null) {
                try {
                    fileWriter.flush()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    fileWriter.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun createNewLogFile(): File? {
        // The name has one-second resolution, so two calls in the same second share a name; the
        // older file is then deleted below.
        val file = generateLogFileName()

        val newFile = File(getCacheDirectory(), file)
        if (newFile.exists()) {
            newFile.delete()
        }
        try {
            newFile.createNewFile()
        } catch (exception: IOException) {
            exception.printStackTrace()
            return null
        }

        return newFile
    }

    @SuppressLint("SimpleDateFormat")
    private fun generateLogFileName(): String {
        val dateLog = SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(Date())
        return "LOGS_TRACE_$dateLog.txt"
    }

    private fun getCacheDirectory(): File? {
        // The external cache directory can be null when shared storage is not available.
        val dir = context.externalCacheDir
        return if (dir != null && dir.exists()) dir else null
    }

    fun resetLogs(): Boolean {
        try {
            // Returns true as soon as the clearing command starts, without waiting for it to
            // finish.
            Runtime.getRuntime().exec("logcat -c")
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The host calls this when extractFileLog would fail for lack of the permission; the callback
     * gets the outcome.
     */
    fun requestUserPermission(permissionCallback: PermissionHelper.PermissionCallback) {
        mDocumentPermissionHelper.request(permissionCallback)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The host Activity or Fragment must pass its own permission result through here so the
        // helper that made the request receives it.
        mDocumentPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }
}
