/*
 * Loads the rating screen's UI configuration from Firebase Remote Config and publishes it as
 * LiveData. fetchRatingUiConfig posts LOADING and starts a fetch with a 24-hour cache expiration.
 * mRemoteConfigListener then activates the fetched values, reads the JSON stored under
 * rating_config, parses it with Moshi into a list and keeps the entry for this app. The chosen
 * schema is mapped to DomainRatingUiConfig and posted as SUCCESSFUL. An empty value, unparsable
 * JSON or no matching entry all fall back to a default RatingUiConfigSchema, so only a failed
 * fetch posts ERROR.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.entities.RatingUiConfigSchema
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingUiConfigMapper
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData

import java.util.Calendar
import java.util.concurrent.TimeUnit

class RatingUiConfigRemoteDataSourceImpl(private val mFirebaseRemoteConfig: FirebaseRemoteConfig, private val mRatingMapper: DataSourceRatingUiConfigMapper) : RatingUiConfigRemoteDataSource {

    /**
     * Shared across calls. Values are posted, so updates from the Firebase completion callbacks
     * reach observers on the main thread.
     */
    private val mRatingUiConfigLiveData = MutableLiveData<Data<DomainRatingUiConfig>>()

    /**
     * Runs when the fetch task completes. On success it activates the fetched values before
     * reading them. The activate task's own outcome is not inspected, so the key is read once
     * activation finishes either way.
     */
    private val mRemoteConfigListener = OnCompleteListener<Void> { task ->
        if (task.isSuccessful) {
            mFirebaseRemoteConfig.activate()
                    .addOnCompleteListener { _ ->
                        val ratingUiConfigJson = mFirebaseRemoteConfig.getString(FIREBASE_RATING_UI_CONFIG_KEY)

                        // Remote Config returns an empty string for a key with no value; that case
                        // is replaced by the default schema.
                        val ratingUiConfigSchema = if (ratingUiConfigJson.isEmpty()) {
                            Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Returned empty json!")

                            RatingUiConfigSchema()

                        } else {
                            // Moshi needs the parameterized List<RatingUiConfigSchema> type to
                            // parse a JSON array into typed entries. Malformed JSON also gives the
                            // default schema.
                            val listMyData = Types.newParameterizedType(List::class.java, RatingUiConfigSchema::class.javaObjectType)
                            try {
                                // fromJson returns null for a JSON null literal, and
                                // getRatingUiConfigSchemaForThisBuild returns null when no entry
                                // matches. The elvis operator turns both into the default schema.
                                Moshi.Builder()
                                        .build()
                                        .adapter<List<RatingUiConfigSchema>>(listMyData)
                                        .fromJson(ratingUiConfigJson)
                                        ?.run {
                                            getRatingUiConfigSchemaForThisBuild(this)
                                        } ?: RatingUiConfigSchema()
                            } catch (e: Exception) {
                                Log.e(TAG, "ERROR - getFirebaseRemoteConfigData() : Invalid json! ${e.message}")
                                RatingUiConfigSchema()
                            }
                        }

                        this.notifyOnSuccess(ratingUiConfigSchema)
                    }

        } else {
            // A task that fails without an exception, or an exception without a message, yields an
            // empty message.
            val fectchFirebaseException = task.exception
            val errorMessage = fectchFirebaseException?.message ?: ""

            this.notifyOnError(errorMessage)
        }
    }

    private fun onInstanceIdResult(result: InstanceIdResult) {
        Log.d(TAG, "Firebase IID_TOKEN: " + result.token)
    }

    override fun fetchRatingUiConfig() {
        Log.i(TAG, "fetchRatingUiConfig() - Started at " + Calendar.getInstance().time)

        mRatingUiConfigLiveData.postValue(Data(DomainRatingStatus.LOADING, null, null, SourceData.SD_REMOTE))

        fetchFirebaseRemoteConfigData()
    }

    override fun getRatingUiConfigDomainLiveData(): LiveData<Data<DomainRatingUiConfig>> {
        return mRatingUiConfigLiveData
    }

    private fun fetchFirebaseRemoteConfigData() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // 24 hours converts to 86,400 seconds. A fetch within that window of the last successful
        // one may be served from cached values instead of the server.
        val cacheExpiration = TimeUnit.HOURS.toSeconds(CACHE_EXPIRATION_DURATION_IN_HOUR.toLong())

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(mRemoteConfigListener)
    }

    private fun notifyOnSuccess(ratingUiConfigSchema: RatingUiConfigSchema) {
        Log.i(TAG, "fetchRatingUiConfig() - Ended at " + Calendar.getInstance().time
                + " -  Status: SUCCESS - Content: " + ratingUiConfigSchema)
        mRatingUiConfigLiveData.postValue(Data(DomainRatingStatus.SUCCESSFUL, mRatingMapper.transform(ratingUiConfigSchema), null, SourceData.SD_REMOTE))
    }

    private fun notifyOnError(errorMessage: String) {
        Log.e(TAG, "fetchRatingUiConfig() - Ended at " + Calendar.getInstance().time
                + " -  Status: ERROR - Message: " + errorMessage)
        // Unlike the rating data sources, ERROR is posted here with a null error, so the message
        // reaches only the log.
        mRatingUiConfigLiveData.postValue(Data(DomainRatingStatus.ERROR, null, null, SourceData.SD_REMOTE))
    }

    /**
     * Returns the matching entry, or null when the list is empty or no appName matches. A null
     * result is logged here and replaced by the default schema in the caller.
     */
    private fun getRatingUiConfigSchemaForThisBuild(ratingUiConfigSchemaList: List<RatingUiConfigSchema>): RatingUiConfigSchema? {
        var ratingUiConfigSchema: RatingUiConfigSchema? = null

        // The last entry matching this app's name wins
        for (ratingUiConfigSchemaItem in ratingUiConfigSchemaList) {
            if (ratingUiConfigSchemaItem.appName == "studi") {
                ratingUiConfigSchema = ratingUiConfigSchemaItem
            }
        }

        if (ratingUiConfigSchema == null) {
            Log.e(TAG, "ERROR - getRatingUiConfigSchemaForThisBuild() : Returned NULL RatingUiConfigSchema object!")
        }

        return ratingUiConfigSchema
    }

    companion object {
        private const val TAG = "FetchRatingUiConfigD..."

        private const val CACHE_EXPIRATION_DURATION_IN_HOUR = 24

        private const val FIREBASE_RATING_UI_CONFIG_KEY = "rating_config"
    }
}
