/*
 * Sends a user's rating for a module to the server over Retrofit and publishes the global rating
 * that the server returns through one LiveData. pushModuleRating posts LOADING, converts the
 * DomainUserRating into the request body with the mapper, and enqueues the call with this object
 * as the callback. onResponse and onFailure route to notifyOnSuccess or notifyOnError, which post
 * SUCCESSFUL with the response mapped to DomainGlobalRating, or ERROR carrying the message. The
 * mapper's transformRating is used in both directions, once for the outgoing body and once for the
 * reply.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draledex.R
import com.draledex.lib.ui.mediastore.rating.data.dataSource.PushRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.entities.GlobalRatingModuleSchema
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PushUserRatingDataSourceImpl(
    private val mContext: Context,
    private val mApi: PushUserRatingApi,
    private val mToken: String,
    private val mRatingMapper: DataSourceRatingMapper) :
    PushRatingRemoteDataSource,
    Callback<GlobalRatingModuleSchema> {

    /**
     * Shared by every push, so a new push posts LOADING over the previous result and observers see
     * only the latest state.
     */
    private val mGlobalRatingDomainData = MutableLiveData<Data<DomainGlobalRating>>()

    override fun pushModuleRating(domainUserRating: DomainUserRating) {
        Log.i(TAG, "pushModuleRating() - Started at " + Calendar.getInstance().time)

        mGlobalRatingDomainData.postValue(Data(DomainRatingStatus.LOADING, null, null, SourceData.SD_REMOTE))

        val prefixUrl = mContext.getString(R.string.PREFIX_LMS_URL)
        val postRateResourceUrl = mContext.resources.getString(R.string.LMS_POST_RATE_RESSSOURCE)

        // The endpoint is the prefix resource followed by the rate resource, with no query string.
        // The rating travels as the mapped body and the token as its own argument.
        mApi.pushUserRating(prefixUrl + postRateResourceUrl, mRatingMapper.transformRating(domainUserRating), mToken)
                .enqueue(this)
    }

    override fun getRatingDomainLiveData(): LiveData<Data<DomainGlobalRating>> {
        return mGlobalRatingDomainData
    }

    override fun onFailure(call: Call<GlobalRatingModuleSchema>, t: Throwable) {
        val errorMessage = t.message ?: ""
        notifyOnError(errorMessage)
    }

    /**
     * A non-2xx status is reported with the HTTP status message rather than anything from the
     * body.
     */
    override fun onResponse(call: Call<GlobalRatingModuleSchema>, response: Response<GlobalRatingModuleSchema>) {
        if (response.isSuccessful) {
            notifyOnSuccess(response.body()!!)

        } else {
            notifyOnError(response.message()!!)

        }
    }

    private fun notifyOnSuccess(globalRatingSchema: GlobalRatingModuleSchema) {
        Log.i(TAG, "pushModuleRating() - Ended at " + Calendar.getInstance().time
                + " -  Status: SUCCESS - Content: " + globalRatingSchema)
        mGlobalRatingDomainData.postValue(Data(DomainRatingStatus.SUCCESSFUL, mRatingMapper.transformRating(globalRatingSchema), null, SourceData.SD_REMOTE))
    }

    private fun notifyOnError(errorMessage: String) {
        Log.e(TAG, "pushModuleRating() - Ended at " + Calendar.getInstance().time
                + " -  Status: ERROR - Message: " + errorMessage)
        mGlobalRatingDomainData.postValue(Data(DomainRatingStatus.ERROR, null, Error(errorMessage), SourceData.SD_REMOTE))
    }

    companion object {
        private const val TAG = "PushUserRatingDataSo..."
    }
}
