/*
 * Fetches a JSON array of app version entries from Firebase Remote Config, picks the entry whose
 * appName matches, and reports it to registered listeners. fetchRemoteAppsVersion sets a minimum
 * fetch interval and then calls fetchAndActivate. Its completion listener reads one config key,
 * parses it with Moshi, and selects the entry. Each completed fetch ends in exactly one call, to
 * either notifyOnSuccess or notifyOnError.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.remote

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote.FetchRemoteAppsVersionServerDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema
import com.draledex.module_features_base.observables.BaseObservable
import java.util.Calendar
import java.util.concurrent.TimeUnit

class FetchRemoteAppsVersionServerDataSourceImpl(private val firebaseRemoteConfig: FirebaseRemoteConfig) : BaseObservable<FetchRemoteAppsVersionServerDataSource.Listener>(), FetchRemoteAppsVersionServerDataSource {

    companion object {
        private const val TAG = "FetchRemoteAppsVers..."

        private const val FIREBASE_REMOTE_CONFIG_KEY = "android_release_apps_version"
        private const val CACHE_EXPIRATION_DURATION_IN_HOUR = 12

        private fun logIidToken(result: InstanceIdResult) {
            Log.d(TAG, "Firebase IID_TOKEN: " + result.token)
        }
    }

    override fun fetchRemoteAppsVersion() {
        Log.i(TAG, "fetchRatingUiConfig() - Started at " + Calendar.getInstance().time)
        fetchFirebaseRemoteConfigData()
    }

    private fun fetchFirebaseRemoteConfigData() {
        // 12 hours gives 43,200 seconds, passed below as the minimum fetch interval.
        val cacheExpiration =
                TimeUnit.HOURS.toSeconds(CACHE_EXPIRATION_DURATION_IN_HOUR.toLong())

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // fetchAndActivate returns values fetched earlier, without going to the server, while they
        // are younger than the minimum interval. It then activates them, so getString in the
        // listener sees them.
        val task = firebaseRemoteConfig.fetchAndActivate()
        task.addOnCompleteListener(mRemoteConfigListener)
    }

    /**
     * This is built as a property, so the same listener instance is attached to every fetch task.
     * The Tasks API runs it on the main thread because no executor is given.
     */
    private val mRemoteConfigListener = OnCompleteListener<Boolean> { task ->
        if (task.isSuccessful) {
            // If the key has no value, the empty check below turns that into an empty list instead
            // of a parse attempt.
            val jsonString = firebaseRemoteConfig.getString(FIREBASE_REMOTE_CONFIG_KEY)
            val remoteAppVersionList: List<RemoteAppVersionSchema> = if (jsonString.isEmpty()) {
                Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Returned empty json!")
                ArrayList()
            } else {
                // This describes List<RemoteAppVersionSchema>, so the adapter expects a top-level
                // JSON array rather than a single object.
                val listMyData = Types.newParameterizedType(
                        MutableList::class.java,
                        RemoteAppVersionSchema::class.java
                )
                val moshi = Moshi.Builder().build()
                val jsonAdapter: JsonAdapter<List<RemoteAppVersionSchema>> =
                        moshi.adapter<List<RemoteAppVersionSchema>>(listMyData)
                // Malformed JSON or a JSON null yields an empty list, reported below as "not found"
                try {
                    jsonAdapter.fromJson(jsonString) ?: ArrayList()
                } catch (e: Exception) {
                    Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Invalid json! ${e.message}")
                    ArrayList()
                }
            }

            // An empty list, or one with no matching appName, gives null and takes the error path.
            val remoteAppVersionSchema = getSchoolAppVersionSchemaForThisBuild(remoteAppVersionList)
            if (remoteAppVersionSchema == null) {
                notifyOnError("Error! School not found in Json: $remoteAppVersionList")
            } else {
                notifyOnSuccess(remoteAppVersionSchema)
            }
        } else {
            // A failed task with no exception, or with no message, reports an empty error string.
            val errMsg = task.exception?.message ?: ""
            notifyOnError(errMsg)
        }
    }

    /**
     * This logs first, then hands the same schema object to each listener in the order
     * getListeners returns them.
     */
    private fun notifyOnSuccess(remoteAppVersionSchema: RemoteAppVersionSchema) {
        Log.i(
                TAG,
                ("FetchRemoteAppsVersion() - Ended at "
                        + Calendar.getInstance().time
                        + " -  Status: SUCCESS - Content: "
                        + remoteAppVersionSchema)
        )
        for (listener in getListeners()) {
            listener.onFetchRemoteAppVersionSuccess(remoteAppVersionSchema)
        }
    }

    /**
     * Listeners get only the message text, never the exception.
     */
    private fun notifyOnError(errorMessage: String) {
        Log.e(
                TAG,
                ("FetchRemoteAppsVersion() - Ended at "
                        + Calendar.getInstance().time
                        + " -  Status: ERROR - Message: "
                        + errorMessage)
        )
        for (listener in getListeners()) {
            listener.onFetchRemoteAppVersionFailed(errorMessage)
        }
    }

    /**
     * The loop scans the whole list without stopping early, so the last entry whose appName
     * matches wins. Example: entries A, "studi" (code 5) and "studi" (code 7) return the code 7
     * entry. The comparison is exact and case-sensitive.
     */
    private fun getSchoolAppVersionSchemaForThisBuild(remoteAppVersionList: List<RemoteAppVersionSchema>): RemoteAppVersionSchema? {
        var match: RemoteAppVersionSchema? = null
        for (schoolUiConfig in remoteAppVersionList) {
            if (schoolUiConfig.appName == "studi") {
                match = schoolUiConfig
            }
        }
        return match
    }
}
