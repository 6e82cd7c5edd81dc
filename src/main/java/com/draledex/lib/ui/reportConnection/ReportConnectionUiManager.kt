/*
 * Turns the ReportConnection singleton's durations and last sync date into display text and pushes
 * it to listeners once per second. It also runs a manual sync and reports its outcome back. The
 * refresh loop is a self-reposting Runnable on a main-looper Handler; start begins it, and stop or
 * release clears it. A sync pauses app-session tracking and registers a one-shot listener that
 * counts pending answers. When that count reaches zero, tracking resumes and listeners get the
 * combined success.
 */
package com.draledex.lib.ui.reportConnection

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.draledex.lib.utils.reportConnection.ReportConnection
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_features_base.utils.TimeDurationUtil
import com.draledex.module_presentation_base.extensions.ThreadsHelper

import java.text.SimpleDateFormat
import java.util.Date

class ReportConnectionUiManager : BaseObservable<ReportConnectionUiManager.ReportConnectionUiManagerListener>() {

    private companion object {
        private const val ONE_SECOND_IN_MILLI = 1000L
    }

    interface ReportConnectionUiManagerListener {
        fun onReportConnectionUpdated(currentReportConnection: CurrentReportConnection)
        fun onReportConnectionSyncedDone(success: Boolean)
    }

    /**
     * Bound to the main looper, so refresh ticks run on the UI thread whatever thread calls start.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /***************************************************
     *
     * Update report connection
     *
     **************************************************/
    // Update report connection
    private val updateTextTask = object : Runnable {
        override fun run() {
            updateReportConnection()
            // Reposting itself keeps the refresh going until removeCallbacks is called on this
            // handler.
            mainHandler.postDelayed(this, ONE_SECOND_IN_MILLI)
        }
    }

    fun start() {
        // Clearing first keeps a second start from running two parallel refresh loops.
        mainHandler.removeCallbacks(updateTextTask)
        mainHandler.post(updateTextTask)
    }

    fun stop() {
        mainHandler.removeCallbacks(updateTextTask)
    }

    fun syncReportConnection(activity: Activity) {

        // App session tracking is paused during the sync and resumed in onAppSessionsSyncDone,
        // or at once below when nothing is pending.
        ReportConnection.getInstance().onPauseAppSession()

        // The listener is registered before the requests start, so that a quick answer is not
        // missed; it counts the answers on the UI thread, after the count is set below.
        val syncListener = getSyncReportConnectionListener(activity)
        ReportConnection.getInstance().registerListener(syncListener)

        // Sync everything
        val task = ReportConnection.getInstance().syncReportConnection()
        // The singleton returns how many requests it launched; each answer callback below lowers
        // this count by one.
        syncListener.runningTaskCount += task

        // With nothing launched no answer will arrive, so the listener is removed, tracking
        // resumed and success reported right away.
        if (task == 0) {
            ReportConnection.getInstance().unregisterListener(syncListener)
            ReportConnection.getInstance().onResumeAppSession(activity)
            for (listener in listeners) {
                ThreadsHelper.runOnUiThread {
                    listener.onReportConnectionSyncedDone(true)
                }
            }
        }
    }

    fun release() {
        mainHandler.removeCallbacks(updateTextTask)
    }

    private fun updateReportConnection() {
        val appSessionDuration = ReportConnection.getInstance().appDuration
        val notSyncedDuration = ReportConnection.getInstance().notSyncedDuration
        val lastSyncDate: Long = ReportConnection.getInstance().lastSyncDate

        val appSessionDurationText = formatDuration(appSessionDuration)
        val notSyncedDurationText = formatDuration(notSyncedDuration)
        val lastSyncDateText = formatDateTime(lastSyncDate)

        // One snapshot is built per tick and the same object is handed to every listener.
        val currentReportConnection = CurrentReportConnection(appSessionDurationText, notSyncedDurationText, lastSyncDateText)

        for (listener in listeners) {
            ThreadsHelper.runOnUiThread {
                listener.onReportConnectionUpdated(currentReportConnection)
            }
        }
    }

    private fun formatDuration(sessionAppDuration: Long): String {
        return TimeDurationUtil().formatHoursMinutesSeconds(sessionAppDuration)
    }

    private fun formatDateTime(dateTimeInMilli: Long): String {

        // A negative timestamp is treated as no sync yet and shown as a fixed placeholder instead
        // of a date.
        if (dateTimeInMilli < 0) {
            // Todo: add it in a string
            return "Aucune"
        }

        // Uses the default locale's date-time style, so the text varies with device settings.
        val format = SimpleDateFormat.getDateTimeInstance()
        return format.format(Date(dateTimeInMilli))
    }

    private fun getSyncReportConnectionListener(activity: Activity) =
        object : ReportConnection.ReportConnectionListener {
            var runningTaskCount: Int = 0
            var appSessionSuccess = true
            var courseSessionSuccess = true

            // A false here makes the final report false even if the courses sync succeeds.
            override fun onAppSessionsSyncDone(success: Boolean) = ThreadsHelper.runOnUiThread {
                runningTaskCount -- // Decrement

                appSessionSuccess = success

                // Resume App tracking
                ReportConnection.getInstance().onResumeAppSession(activity)

                onTaskDone()
            }

            override fun onCoursesSessionsSyncDone(success: Boolean) = ThreadsHelper.runOnUiThread {
                runningTaskCount -- // Decrement

                courseSessionSuccess = success

                onTaskDone()
            }

            private fun onTaskDone() {
                // Only the last answer reports. Example: a count of 2 with app sessions failing
                // and courses succeeding goes 2, 1, 0 and reports false.
                if (runningTaskCount == 0) {
                    // Remove listener
                    ReportConnection.getInstance().unregisterListener(this)

                    for (listener in listeners) {
                        ThreadsHelper.runOnUiThread {
                            listener.onReportConnectionSyncedDone(appSessionSuccess && courseSessionSuccess)
                        }
                    }
                }
            }
        }

}
