/*
 * Coordinates the three preference caches and turns their contents into report requests. Callers
 * record app time through the app session methods and course time through
 * saveCourseSessionDuration. sendReportConnection serializes pending course sessions and app
 * sessions, each together with the device unique ID, into JSON and creates one ObservableTask per
 * kind. The last-sync helpers and clearSavedData manage the stored state around a send.
 */
package com.draledex.lib.utils.reportConnection

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.profile.DeviceInfos
import com.draledex.lib.utils.reportConnection.schemas.GlobalAppSessionSchema
import com.draledex.lib.utils.reportConnection.schemas.GlobalCourseSessionSchema
import java.util.Observable
import java.util.Observer

internal class ReportConnectionRepository(private val context: Context) {

    /**
     * Each cache is built lazily on first use and reads the same default preferences through the
     * given context.
     */
    private val appSessionsCache: ReportConnectionAppSessionsCache by lazy {
        ReportConnectionAppSessionsCache(context)
    }

    private val courseSessionsCache: ReportConnectionCoursesSessionCache by lazy {
        ReportConnectionCoursesSessionCache(context)
    }

    private val lastSyncDateCache: ReportConnectionLastSyncDateCache by lazy {
        ReportConnectionLastSyncDateCache(context)
    }

    fun createNewAppSession() {
        appSessionsCache.createNewSession()
    }

    fun terminateCurrentAppSession() {
        appSessionsCache.terminateCurrentSession()
    }

    fun saveAppSessionDuration(duration: Long) {
        appSessionsCache.put(duration = duration)
    }

    fun resetGlobalAppSessionsDuration() {
        appSessionsCache.clearGlobalSessions()
    }

    fun saveCourseSessionDuration(startDate: Long, duration: Long, courseMetadata: CourseMetadata) {
        courseSessionsCache.put(startDate = startDate, duration = duration, courseMetadata = courseMetadata)
    }

    fun resetCourseSessions() {
        courseSessionsCache.reset()
    }

    /**
     * Returns how many requests were created, from 0 to 2: one if course sessions are stored and
     * one if a current or global app session key exists. This method does not clear the course or
     * global caches itself.
     */
    fun sendReportConnection(callback: Observer? = null): Int {
        var reportsCount = 0

        if (courseSessionsCache.isNotEmpty()) {
            val uniqueID = DeviceInfos.getUniqueID(context)
            val sessions = courseSessionsCache.get()
            val requestBody = GlobalCourseSessionSchema(uniqueID, sessions)
            val moshi = Moshi.Builder().build()

            val jsonAdapter: JsonAdapter<GlobalCourseSessionSchema> = moshi.adapter(GlobalCourseSessionSchema::class.java)
            val jsonData = jsonAdapter.toJson(requestBody)

            // Request type 7: course sessions report
            ObservableTask(context, ObservableTask.POST_REPORT_TIMER_COURSES, jsonData, null)
                .addObserverSafely(callback)
            reportsCount += 1
        }


        if (haveReportConnectionToSend()) {
            // The request is counted before the current session is closed, so a current entry
            // totalling zero still counts and sends whatever the global list holds.
            reportsCount += 1
            // Closing the open session first moves its running total into the global array, so
            // that time goes out in this same request.
            if (appSessionsCache.isCurrentSessionOpened()) {
                appSessionsCache.terminateCurrentSession()
            }
            // Entries with zero or negative time are left out of the request but stay in storage.
            val sessions = appSessionsCache.getGlobalSessions().filter { it.time > 0 }

            val uniqueID = DeviceInfos.getUniqueID(context)
            val requestBody = GlobalAppSessionSchema(uniqueID, sessions)

            val moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<GlobalAppSessionSchema> = moshi.adapter(GlobalAppSessionSchema::class.java)
            val jsonData = jsonAdapter.toJson(requestBody)

            // Request type 9: app sessions report
            ObservableTask(context, ObservableTask.POST_REPORT_GLOBAL_TIMER, jsonData, null)
                .addObserverSafely(callback)
        }

        return reportsCount
    }

    private fun haveReportConnectionToSend(): Boolean {
        return (appSessionsCache.isCurrentSessionOpened() || appSessionsCache.hasGlobalSessions())
    }

    fun clearSavedData() {
        courseSessionsCache.reset()
        appSessionsCache.reset()
        lastSyncDateCache.reset()
    }

    fun updateLastSyncDate(currentTimeMillis: Long) {
        lastSyncDateCache.put(currentTimeMillis)
    }

    fun getLastSyncDate(): Long {
        return lastSyncDateCache.get()
    }

    fun getNotSyncedDuration(): Long {
        // Unsent time is the current running total plus every global entry; for example, current
        // [500] and global [300, 200] give 1000.
        val appNotSyncedDuration = appSessionsCache.getCurrentSession().fold(0L) { acc, appSession -> acc + appSession.time }
        val globalNotSyncedDuration = appSessionsCache.getGlobalSessions().fold(0L) { acc, appSession -> acc + appSession.time }
        return appNotSyncedDuration + globalNotSyncedDuration
    }
}

/**
 * Adds the observer only when one is given, so a null callback just skips observation.
 */
internal fun Observable.addObserverSafely(callback: Observer?) {
    if (callback != null) {
        addObserver(callback)
    }
}
