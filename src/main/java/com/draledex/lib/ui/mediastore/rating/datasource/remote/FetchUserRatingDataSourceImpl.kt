/*
 * Fetches the current user's last rating for one promotion and resource version over Retrofit and
 * exposes every stage of that request through a single LiveData. A call to fetchModuleRating posts
 * LOADING, builds the URL from two string resources plus query parameters, and enqueues the
 * request with this object as its own callback. Retrofit then calls onResponse or onFailure, which
 * hand off to notifyOnSuccess or notifyOnError to post SUCCESSFUL with the mapped
 * DomainUserRating, or ERROR with the message. Observers get the stream through
 * getRatingDomainLiveData, so every fetch reuses the same LiveData.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.remote

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draledex.R
import com.draledex.lib.ui.mediastore.rating.data.dataSource.FetchRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchUserRatingDataSourceImpl(
    private val mContext: Context,
    private val mUploadFileApi: FetchRatingApi,
    private val mToken: String,
    private val mRatingMapper: DataSourceRatingMapper) :
    FetchRatingRemoteDataSource,
    Callback<UserRatingSchema> {

    /**
     * Backing stream for all fetches. postValue is used throughout so updates can come from any
     * thread, and several posts made before the main thread runs may reach observers as only the
     * last one.
     */
    private val mRatingDomainData = MutableLiveData<Data<DomainUserRating>>()

    override fun fetchModuleRating(promoId: String, resourceVersionId: String) {
        Log.i(TAG, "fetchModuleRating() - Started at " + Calendar.getInstance().time)

        mRatingDomainData.postValue(Data(DomainRatingStatus.LOADING, null, null, SourceData.SD_REMOTE))

        val prefixUrl = mContext.getString(R.string.PREFIX_LMS_URL)
        // For promoId "P1" and resourceVersionId "V2" this yields the rating resource path
        // followed by "?promotionId=P1&resourceVersionId=V2", which is then appended to the
        // prefix.
        val getLastUserRatingResourceUrl = mContext.resources.getString(R.string.LMS_GET_LAST_RATING_RESSOURCE) + "?promotionId=" + promoId + "&resourceVersionId=" + resourceVersionId

        mUploadFileApi.fetchUserRating(prefixUrl + getLastUserRatingResourceUrl, mToken)
            .enqueue(this)
    }

    override fun getRatingDomainLiveData(): LiveData<Data<DomainUserRating>> {
        return mRatingDomainData
    }

    override fun onFailure(call: Call<UserRatingSchema>, t: Throwable) {
        // A throwable without a message is reported with an empty error message.
        val errorMessage = t.message ?: ""
        notifyOnError(errorMessage)
    }

    /**
     * isSuccessful covers HTTP 2xx statuses; any other status reports the HTTP status message as
     * the error.
     */
    override fun onResponse(call: Call<UserRatingSchema>, response: Response<UserRatingSchema>) {
        if (response.isSuccessful) {
            notifyOnSuccess(response.body()!!)

        } else {
            notifyOnError(response.message()!!)

        }
    }

    private fun notifyOnSuccess(userRatingSchema: UserRatingSchema) {
        Log.i(TAG, "fetchModuleRating() - Ended at " + Calendar.getInstance().time
                + " -  Status: SUCCESS - Content: " + userRatingSchema + "\"")
        mRatingDomainData.postValue(Data(DomainRatingStatus.SUCCESSFUL, mRatingMapper.transformRating(userRatingSchema), null, SourceData.SD_REMOTE))
    }

    private fun notifyOnError(errorMessage: String) {
        Log.e(TAG, "fetchModuleRating() - Ended at " + Calendar.getInstance().time
                + " -  Status: ERROR - Message: " + errorMessage)
        mRatingDomainData.postValue(Data(DomainRatingStatus.ERROR, null, Error(errorMessage), SourceData.SD_REMOTE))
    }

    companion object {
        private const val TAG = "FetchUserRatingDataS..."
    }
}
