/*
 * Keeps app usage time in the default SharedPreferences as two Moshi-encoded JSON arrays of
 * AppSessionSchema. One key holds the session in progress and the other holds finished sessions
 * waiting to be sent. put folds each new duration into the current entry. Terminating moves that
 * running total into the global array and removes the current key. Each read decodes the whole
 * stored string and each write replaces it.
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
import com.draledex.lib.utils.reportConnection.schemas.AppSessionSchema

internal class ReportConnectionAppSessionsCache(private val context: Context) {

    companion object {
        /**
         * Both strings are the stored preference names, so changing either leaves existing saved
         * data unread.
         */
        const val CACHE_APP_SESSIONS_KEY = "tracking.global.json.array"
        const val CACHE_APP_GLOBAL_KEY = "trackink.global.sum"
    }

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * One editor is shared by every write here: inserts use commit, which writes synchronously,
     * while removals use apply, which writes asynchronously.
     */
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    fun getGlobalSessions(): List<AppSessionSchema> {
        return extractSessionsSchemaFromCache(CACHE_APP_GLOBAL_KEY)
    }

    fun getCurrentSession(): List<AppSessionSchema> {
        return extractSessionsSchemaFromCache(CACHE_APP_SESSIONS_KEY)
    }

    fun put(duration: Long) {
        // Only put writes the current key, and always as a single entry, so summing gives the
        // running total; for example, 300 stored plus a duration of 200 stores one entry of 500
        // dated now.
        val currentSessionStartTime = getCurrentSession().map { it.time }.sum()
        val sessionDate = UtilDate.getIsoForApiFromTimeStamp(System.currentTimeMillis().toString(), context)
        val listSessionToInsert = listOf(AppSessionSchema(currentSessionStartTime + duration, sessionDate))

        insertSessionsSchemaToCache(appSessionSchemaList = listSessionToInsert, key = CACHE_APP_SESSIONS_KEY)
    }

    /**
     * Checks only that the key exists, not what the array holds.
     */
    fun isCurrentSessionOpened(): Boolean {
        return sharedPreferences.contains(CACHE_APP_SESSIONS_KEY)
    }

    fun hasGlobalSessions(): Boolean {
        return sharedPreferences.contains(CACHE_APP_GLOBAL_KEY)
    }

    fun createNewSession() {
        terminateAndCreateNewSession()
    }

    fun terminateCurrentSession() {
        terminateAndCreateNewSession()
    }

    fun clearGlobalSessions() {
        editor.remove(CACHE_APP_GLOBAL_KEY).apply()
    }

    fun clearCurrentSessions() {
        editor.remove(CACHE_APP_SESSIONS_KEY).apply()
    }

    fun reset() {
        clearCurrentSessions()
        clearGlobalSessions()
    }

    /**
     * If the current data is empty or totals zero, this returns early and leaves the current key
     * untouched. Otherwise, with current [500] dated D and global [300], global becomes [300, 500
     * dated D] and the current key is removed.
     */
    private fun terminateAndCreateNewSession() {
        val listSessionToInsert = extractSessionsSchemaFromCache(CACHE_APP_SESSIONS_KEY)
        val currentGlobalSessions = extractSessionsSchemaFromCache(CACHE_APP_GLOBAL_KEY)

        if (listSessionToInsert.isEmpty()) return

        val sessionActiveDuration = listSessionToInsert.map { it.time }.sum()
        if (sessionActiveDuration == 0L) return

        currentGlobalSessions.add(AppSessionSchema(sessionActiveDuration, listSessionToInsert.last().date))

        insertSessionsSchemaToCache(appSessionSchemaList = currentGlobalSessions, key = CACHE_APP_GLOBAL_KEY)
        // Removing the current key after the global write is committed means the total is never
        // absent from both keys.
        clearCurrentSessions()
    }

    private fun extractSessionsSchemaFromCache(key: String): ArrayList<AppSessionSchema> {
        val cacheData = sharedPreferences.getString(key, "")
        // A missing key or empty string gives a fresh mutable list that callers can append to.
        return if (cacheData != null && cacheData.isNotEmpty()) {
            val listTypes = Types.newParameterizedType(MutableList::class.java, AppSessionSchema::class.java)
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<ArrayList<AppSessionSchema>> = moshi.adapter(listTypes)
            adapter.fromJson(cacheData)!!
        } else {
            ArrayList()
        }
    }

    private fun insertSessionsSchemaToCache(appSessionSchemaList: List<AppSessionSchema>, key: String) {
        val listTypes = Types.newParameterizedType(MutableList::class.java, AppSessionSchema::class.java)
        val moshi = Moshi.Builder().build()
        val adapter: JsonAdapter<List<AppSessionSchema>> = moshi.adapter(listTypes)

        val data = adapter.toJson(appSessionSchemaList)

        editor.putString(key, data).commit()
        Log.e("ReportConnection", "ReportConnectionSessionsCache - insertSessionsSchemaToCache() : $key -> $data")
    }
}
