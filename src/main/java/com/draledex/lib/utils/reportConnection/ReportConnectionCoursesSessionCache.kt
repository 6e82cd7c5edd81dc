/*
 * Stores finished course sessions as one Moshi-encoded JSON array of CourseSessionSchema under a
 * single key in the default SharedPreferences. put converts the start timestamp to an API date
 * string and combines it with the duration and the CourseMetadata fields. It then reads the whole
 * array, appends the new session and commits the full array back. reset removes the key, which is
 * what makes isNotEmpty return false again.
 */
package com.draledex.lib.utils.reportConnection

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.utils.UtilDate
import com.draledex.lib.utils.reportConnection.schemas.CourseSessionSchema

internal class ReportConnectionCoursesSessionCache(private val context: Context) {

    companion object {
        const val CACHE_COURSE_SESSIONS_KEY = "tracking.courses.json.array"
    }

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    fun get(): List<CourseSessionSchema> {
        return extractCourseSessionsFromCache()
    }

    fun put(startDate: Long, duration: Long, courseMetadata: CourseMetadata) {
        // The start time reaches UtilDate as the decimal string of the Long.
        val sessionDate = UtilDate.getIsoForApiFromTimeStamp(startDate.toString(), context)

        val session =
            CourseSessionSchema(
                duration,
                courseMetadata.resourceId,
                courseMetadata.resObjectId,
                courseMetadata.resVersionId,
                courseMetadata.eventId,
                sessionDate,
                0,
            )
        // Each put re-serializes the full list, so two stored sessions become three and all three
        // are written again.
        val sessions = extractCourseSessionsFromCache()
        sessions.add(session)
        insertCourseSessionsToCache(sessions)
        Log.e("ReportConnection", "ReportConnectionCoursesCache - put() : ${sessions.toArray()}")
    }

    fun reset() {
        editor.remove(CACHE_COURSE_SESSIONS_KEY).apply()
    }

    fun isNotEmpty(): Boolean {
        // Key presence stands in for content, because within this class only put writes the key
        // and it always writes at least one entry.
        return sharedPreferences.contains(CACHE_COURSE_SESSIONS_KEY)
    }

    private fun extractCourseSessionsFromCache(): ArrayList<CourseSessionSchema> {
        val cacheData = sharedPreferences.getString(CACHE_COURSE_SESSIONS_KEY, "")
        // Missing or empty stored text gives a fresh empty ArrayList for put to append to.
        return if (cacheData != null && cacheData.isNotEmpty()) {
            val listTypes = Types.newParameterizedType(MutableList::class.java, CourseSessionSchema::class.java)
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<ArrayList<CourseSessionSchema>> = moshi.adapter(listTypes)
            adapter.fromJson(cacheData)!!
        } else {
            ArrayList()
        }
    }

    private fun insertCourseSessionsToCache(courseSessionSchemaList: List<CourseSessionSchema>) {
        val listTypes = Types.newParameterizedType(MutableList::class.java, CourseSessionSchema::class.java)
        val moshi = Moshi.Builder().build()
        val adapter: JsonAdapter<List<CourseSessionSchema>> = moshi.adapter(listTypes)
        val data = adapter.toJson(courseSessionSchemaList)
        editor.putString(CACHE_COURSE_SESSIONS_KEY, data).commit()

        Log.e(
            "ReportConnection",
            "ReportConnectionSessionsCache - insertCourseSessionsToCache() : $CACHE_COURSE_SESSIONS_KEY -> $data"
        )
    }
}
