/*
 * Saves one Long under a fixed key in the default SharedPreferences as the last sync time, and
 * commits both writes and removals synchronously.
 */
package com.draledex.lib.utils.reportConnection

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

internal class ReportConnectionLastSyncDateCache(context: Context) {

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    fun get(): Long {
        // Returns -1 when nothing is stored, for example before any put or after reset.
        return sharedPreferences.getLong("tracking.last_sync.date", -1)
    }

    fun put(dateTime: Long) {
        editor.putLong("tracking.last_sync.date", dateTime).commit()
    }

    fun reset() {
        editor.remove("tracking.last_sync.date").commit()
    }
}
