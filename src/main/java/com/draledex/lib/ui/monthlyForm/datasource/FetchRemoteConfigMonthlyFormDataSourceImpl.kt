/*
 * Asks Firebase Remote Config whether the monthly form is enabled and passes the answer to every
 * registered listener. Each call to isMonthlyFormEnabledAsync sets a minimum fetch interval,
 * starts fetchAndActivate and returns at once. The shared completion listener then reads a JSON
 * list stored under one config key, picks the matching entry and notifies listeners of its enabled
 * flag. Each completed fetch ends in exactly one notification, either success or failure.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.ui.monthlyForm.data.datasource.FetchRemoteConfigMonthlyFormDataSource
import com.draledex.lib.ui.monthlyForm.datasource.entities.RemoteConfigMFSchema
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.extensions.TAG

import java.util.Calendar
import java.util.concurrent.TimeUnit

internal class FetchRemoteConfigMonthlyFormDataSourceImpl(
    private val firebaseRemoteConfig: FirebaseRemoteConfig
) : FetchRemoteConfigMonthlyFormDataSource, BaseObservable<FetchRemoteConfigMonthlyFormDataSource.Listener>() {

    /**
     * Every call shares this listener, and each fetch adds it to its own task, so overlapping
     * calls each produce their own notification. No executor is given, so Tasks run it on the main
     * thread.
     */
    private val mRemoteConfigListener = OnCompleteListener<Boolean> { task ->
        if (task.isSuccessful) {
            // Reads the currently active value of the key, which is then parsed as a JSON array of
            // RemoteConfigMFSchema.
            val firebaseRemoteConfigLocatedData = firebaseRemoteConfig.getString(FIREBASE_REMOTE_CONFIG_KEY)
            // An empty config yields an empty list, reported below as "school not found"
            val remoteAppVersionList: List<RemoteConfigMFSchema> = if (firebaseRemoteConfigLocatedData.isEmpty()) {
                Log.e(
                    TAG(this),
                    "ERROR - getFirebaseRemoteConfigData() : Returned empty json!"
                )
                ArrayList()
            } else {
                val remoteAppVersionListType = Types.newParameterizedType(
                    List::class.java,
                    RemoteConfigMFSchema::class.java
                )
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter<List<RemoteConfigMFSchema>>(remoteAppVersionListType)
                // Malformed JSON or a JSON null yields an empty list, reported below as "school not found"
                try {
                    adapter.fromJson(firebaseRemoteConfigLocatedData) ?: ArrayList()
                } catch (e: Exception) {
                    Log.e(TAG(this), "ERROR - getFirebaseRemoteConfigData() : Invalid json! ${e.message}")
                    ArrayList()
                }
            }

            val remoteAppVersionSchema =
                getSchoolAppVersionSchemaForThisBuild(remoteAppVersionList)
            // The whole parsed list goes into the message, so a missing or misnamed entry shows up
            // in the logs and in what listeners receive.
            if (remoteAppVersionSchema == null) notifyOnError("Error! School not found in Json: $remoteAppVersionList")
            else notifyOnSuccess(remoteAppVersionSchema)
        } else {
            val exception = task.exception
            // A failed task that has no exception is reported with an empty message.
            val messageError = exception?.message ?: ""
            notifyOnError(messageError)
        }
    }

    override fun isMonthlyFormEnabledAsync() {
        Log.i(TAG(this), "isMonthlyFormEnabledAsync() - Started at ${Calendar.getInstance().time}")
        fetchFirebaseRemoteConfigData()
    }

    private fun fetchFirebaseRemoteConfigData() {
        // 12 hours converts to 43,200 seconds. Within that window Remote Config serves its cached
        // values instead of fetching again.
        val cacheExpiration: Long = TimeUnit.HOURS.toSeconds(
            CACHE_EXPIRATION_DURATION_IN_HOUR.toLong()
        )
        val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpiration).build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        val task = firebaseRemoteConfig.fetchAndActivate()
        task.addOnCompleteListener(mRemoteConfigListener)
    }

    // Just for Debug information
    private fun logIidToken(result: InstanceIdResult) {
        val msg = "Firebase IID_TOKEN: ${result.token}"
        Log.d(TAG(this), msg)
    }

    private fun notifyOnSuccess(remoteConfigMFSchema: RemoteConfigMFSchema) {
        Log.i(
            TAG(this),
            "isMonthlyFormEnabledAsync() - Ended at ${Calendar.getInstance().time} - " +
                    " Status: SUCCESS - Content: $remoteConfigMFSchema"
        )
        for (listener in listeners) {
            // Listeners receive only the enabled flag of the chosen entry; the rest of the schema
            // is only logged.
            listener.onFetchRemoteConfigSuccess(
                isEnabled = remoteConfigMFSchema.enabled
            )
        }
    }

    private fun notifyOnError(errorMessage: String) {
        Log.e(
            TAG(this),
            "isMonthlyFormEnabledAsync() - Ended at ${Calendar.getInstance().time} - " +
                    " Status: ERROR - Message: $errorMessage"
        )
        for (listener in listeners) {
            listener.onFetchRemoteConfigFailed(
                messageError = errorMessage
            )
        }
    }

    private fun getSchoolAppVersionSchemaForThisBuild(remoteAppVersionList: List<RemoteConfigMFSchema>): RemoteConfigMFSchema? {
        var remoteAppVersionSchema: RemoteConfigMFSchema? = null
        // Scans the whole list, so when several entries carry the matching appName the last one
        // wins. If nothing matches, it returns null.
        for (remoteAppVersion in remoteAppVersionList) {
            if (remoteAppVersion.appName == "studi") {
                remoteAppVersionSchema = remoteAppVersion
            }
        }
        return remoteAppVersionSchema
    }

    companion object {
        private const val CACHE_EXPIRATION_DURATION_IN_HOUR = 12

        /**
         * The key whose string value holds the JSON array of per-app entries.
         */
        private const val FIREBASE_REMOTE_CONFIG_KEY = "monthly_form_enabled"
    }
}
