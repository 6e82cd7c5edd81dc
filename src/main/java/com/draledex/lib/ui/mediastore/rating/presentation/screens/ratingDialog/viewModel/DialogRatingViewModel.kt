/*
 * Holds the rating dialog's state between the view and the rating repository. The view stores the
 * user's choice in localRatingLiveData. pushUserRating reads that choice, maps it with the two ids
 * into a domain object and passes it to the repository. Results come back through
 * pushRatingLiveData, which converts each domain status and payload into presentation types.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities.GlobalRatingModule
import com.draledex.module_presentation_base.livedata.Data

class DialogRatingViewModel(
    application: Application,
    private val mRepository: RatingRepository,
    private val mRatingMapper: RatingMapper
)
    :
        AndroidViewModel(application) {

    companion object {
        private const val TAG = "DialogRatingViewModel"
    }

    private var mLocalUserRatingLiveData = MutableLiveData<Data<RatingModule>>()
    /**
     * Assigned in init by mapping the repository's push stream, and then exposed read-only through
     * pushRatingLiveData.
     */
    private val mPushRatingLiveData : LiveData<Data<GlobalRatingModule>>

    var isRatingTerminated = false

    val pushRatingLiveData : LiveData<Data<GlobalRatingModule>>
        get() = mPushRatingLiveData

    /**
     * Exposed as mutable so the view can set the user's current rating, which pushUserRating reads
     * back.
     */
    val localRatingLiveData : MutableLiveData<Data<RatingModule>>
        get() = mLocalUserRatingLiveData


    fun pushUserRating( promotionId: String, resourceVersionId: String ) {
        val userRatingModule = localRatingLiveData.value?.data
        // With no stored rating, no push can be built, so a RuntimeException is thrown.
        if( userRatingModule != null ) {
            // While the stored value is marked LOADING, nothing is pushed; the call is only
            // logged, not queued.
            if( localRatingLiveData.value?.responseType != RatingStatus.LOADING ) {
                // Both ids must parse as Int or a NumberFormatException is thrown, and the stored
                // module must be a UserRatingModule or the cast fails.
                val moduleRatingDomain = mRatingMapper.transform(
                    promotionId.toInt(),
                    resourceVersionId.toInt(),
                    userRatingModule as UserRatingModule
                )
                mRepository.pushModuleRating( moduleRatingDomain )
            }
            else
                Log.e(TAG, "pushUserRating() - ERROR, cannot perform this action! Cause: Current rating status is 'LOADING'")
        } else
            throw RuntimeException("DialogRatingViewModel - pushUserRating() - ERROR: Failed to push user rating! Cause: localModuleRating is null.")
    }

    fun persistGlobalRating(
        userRating: Int,
        averageRating: Float
    ) {
        // A NaN average is sent as an empty string instead of the text NaN; for example, 3.5f is
        // sent as "3.5".
        val averageRatingStr = if( !averageRating.isNaN() ) averageRating.toString() else ""
        mRepository.persistGlobalRating( userRating, averageRatingStr )
    }

    private fun getPushLiveData(): LiveData<Data<GlobalRatingModule>> {
        // The conversion runs for each repository emission, and only while the mapped LiveData has
        // an active observer.
        return Transformations.map( mRepository.pushRatingLiveData ) { domainData ->
            convertDomainGeneralDataToViewModelData( domainData )
        }
    }

    private fun convertDomainGeneralDataToViewModelData(domainData: Data<DomainGlobalRating>): Data<GlobalRatingModule> {
        val domainStatus = domainData.responseType

        // The source is kept in every case; data is carried only on success and the error only on
        // ERROR.
        return when( domainStatus ) {
            DomainRatingStatus.LOADING -> {
                Data(
                    RatingStatus.LOADING,
                    null,
                    null,
                    domainData.source
                )
            }

            DomainRatingStatus.SUCCESSFUL -> {
                // A SUCCESSFUL value must carry data, or the !! throws a NullPointerException.
                Data(
                    RatingStatus.SUCCESS,
                    mRatingMapper.transform( domainData.data!! ),
                    null,
                    domainData.source
                )
            }

            DomainRatingStatus.ERROR -> {
                Data(
                    RatingStatus.ERROR,
                    null,
                    domainData.error,
                    domainData.source
                )
            }

            else -> {
                // Any other status stops the conversion with a RuntimeException that names it.
                throw RuntimeException( "ERROR - Repository class - convertDomainGeneralDataToViewModelData() : Unknown DomainRatingStatus type : ${domainData.responseType}" )
            }
        }
    }

    init {
        mPushRatingLiveData = getPushLiveData()
    }

}
