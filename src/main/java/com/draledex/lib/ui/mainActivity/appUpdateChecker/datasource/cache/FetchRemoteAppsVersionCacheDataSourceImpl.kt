/*
 * Stores a single RemoteAppVersionSchema as a JSON string in the default shared preferences, under
 * one fixed key, and reads it back with Moshi. put overwrites the previous entry and writes it in
 * the background through apply. It prints and swallows any exception. get returns null only when
 * nothing has been stored.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.cache

import android.content.Context
import android.preference.PreferenceManager
import com.squareup.moshi.Moshi
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.cache.FetchRemoteAppsVersionCacheDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema

class FetchRemoteAppsVersionCacheDataSourceImpl(private val mContext: Context) : FetchRemoteAppsVersionCacheDataSource {

    companion object {
        private const val REMOTE_APP_VERSION_SCHEMA_V3 = "remote_config_app_version_schema_v3"
    }

    override fun get(): RemoteAppVersionSchema? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext)
        val jsonString = sharedPref.getString(REMOTE_APP_VERSION_SCHEMA_V3, null)
                ?: return null

        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(RemoteAppVersionSchema::class.java)
        // Once a string exists under the key, the !! makes the result non-null. Parse failures are
        // not caught here, unlike in put, so they reach the caller.
        return jsonAdapter.fromJson(jsonString)!!
    }

    override fun put(remoteAppVersionSchema: RemoteAppVersionSchema) {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(RemoteAppVersionSchema::class.java)
            val jsonString = jsonAdapter.toJson(remoteAppVersionSchema)

            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString(REMOTE_APP_VERSION_SCHEMA_V3, jsonString)
                    .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
