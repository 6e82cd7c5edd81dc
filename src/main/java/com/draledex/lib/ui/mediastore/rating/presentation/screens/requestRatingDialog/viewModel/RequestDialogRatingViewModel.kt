/*
 * Merges two repository streams, the user's module rating and the rating UI config, into one
 * LiveData of RequestRatingResult for the controller. Each stream is mapped from domain status to
 * presentation RatingStatus. A MediatorLiveData then listens to both and posts LOADING or ERROR
 * when one source reports that state and the other is not already in it. It posts SUCCESS only
 * once both have succeeded, with both payloads held in one shared RequestRatingResult.
 * fetchUserRating starts both repository fetches and is refused while data exists or a fetch is
 * loading.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.RequestRatingResult
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData

class RequestDialogRatingViewModel(
  application: Application,
  private val mRepository: RatingRepository,
  private val mRatingMapper: RatingMapper
) : AndroidViewModel(application) {

  companion object {
    private const val TAG = "RequestDialogRatingV..."
  }

  // set once the rating data has been delivered to the listener
  var isRatingTerminated: Boolean = false

  /**
   * The single output stream the controller observes through fetchRatingLiveData. Its values are
   * posted only from the two source callbacks in initMediatorLiveData.
   */
  private val mFetchMediatorLiveData = MediatorLiveData<Data<RequestRatingResult>>()
  // ----- Internal use only entities.
  private val mRequestRatingResult = RequestRatingResult()
  /**
   * Property initialisers run in declaration order, so both mapped sources exist before the init
   * block calls addSource. Moving init above these lines would hand addSource null sources.
   */
  private val mFetchRatingLiveData = getFetchRatingLiveDataFromDomain()
  private val mFetchRatingUiConfigLiveData = getFetchRatingUiConfigLiveDataFromDomain()


  init {
    initMediatorLiveData()
  }

  val fetchRatingLiveData: LiveData<Data<RequestRatingResult>>
    get() = mFetchMediatorLiveData

  fun fetchUserRating(promotionId: String, resourceVersionId: String) {
    // The guard allows a fetch when nothing has been posted yet (value is null) or after an ERROR
    // (data is null and the type is not LOADING), which is the retry path. It refuses after a
    // SUCCESS, where data is set, and while a fetch is LOADING.
    if (mFetchMediatorLiveData.value?.data == null
        && mFetchMediatorLiveData.value?.responseType != RatingStatus.LOADING
    ) {
      mRepository.fetchModuleRating(promotionId, resourceVersionId)
      mRepository.fetchRatingUiConfig()
    } else {
      // Data is already present or a fetch is still loading.
      Log.e(
        TAG,
        "fetchUserRating() - ERROR, cannot perform this action! Cause: 'doFetchRating' flag is false"
      )
    }
  }

  // ---------------------------------------------------------- region Fetching logic methods

  private fun getFetchRatingLiveDataFromDomain(): LiveData<Data<UserRatingModule>> {
    // The mapped LiveData only pulls from the repository while it has an active observer, which
    // here is the mediator while the controller observes it.
    return Transformations.map(mRepository.fetchRatingLiveData) { result ->
      convertDomainUserDataToViewModelData(result)
    }
  }

  /**
   * Translates each DomainRatingStatus into the matching RatingStatus and keeps the error and
   * source; only a successful value is mapped through mRatingMapper.
   */
  private fun convertDomainUserDataToViewModelData(
      domainData: Data<DomainUserRating>): Data<UserRatingModule> {
    val data: Data<UserRatingModule>
    when (domainData.responseType) {
      DomainRatingStatus.ERROR -> {
        data = Data(responseType = RatingStatus.ERROR, error = domainData.error, source = domainData.source)
      }
      DomainRatingStatus.LOADING -> {
        data = Data(responseType = RatingStatus.LOADING, source = domainData.source)
      }
      DomainRatingStatus.SUCCESSFUL -> {
        data = Data(
            responseType = RatingStatus.SUCCESS,
            data = mRatingMapper.transform(domainData.data!!),
            source = domainData.source
        )
      }
      else -> {
        // Any status outside the three handled ones throws, so a new domain status must be added
        // here before the repository emits it.
        throw RuntimeException(
            "ERROR - Repository class" + " - convertDomainUserDataToViewModelData() : Unknown DomainRatingStatus type : ${domainData.responseType}"
        )
      }
    }

    return data
  }

  private fun getFetchRatingUiConfigLiveDataFromDomain(): LiveData<Data<RatingUiConfig>> {
    return Transformations.map(mRepository.fetchRatingUiConfigLiveData) { result ->
      convertDomainUiConfigDataToViewModelData(result)
    }
  }

  /**
   * Follows the same mapping as the rating conversion, but for the UI config payload.
   */
  private fun convertDomainUiConfigDataToViewModelData(
      domainData: Data<DomainRatingUiConfig>): Data<RatingUiConfig> {
    val data: Data<RatingUiConfig>
    when (domainData.responseType) {

      DomainRatingStatus.ERROR -> {
        data = Data(responseType = RatingStatus.ERROR, error = domainData.error, source = domainData.source)
      }
      DomainRatingStatus.LOADING -> {
        data = Data(responseType = RatingStatus.LOADING, source = domainData.source)
      }
      DomainRatingStatus.SUCCESSFUL -> {
        data = Data(
            responseType = RatingStatus.SUCCESS,
            data = mRatingMapper.transform(domainData.data!!),
            source = domainData.source
        )
      }
      else -> {
        throw RuntimeException(
            "ERROR - Repository class - convertDomainUiConfigDataToViewModelData()" + " : Unknown DomainRatingStatus type : ${domainData.responseType}"
        )
      }
    }

    return data
  }

  /**
   * Both callbacks read the other source's current value to avoid duplicate posts. For example, if
   * both sources go LOADING, the first posts LOADING and the second sees the other already LOADING
   * and skips.
   */
  private fun initMediatorLiveData() {
    //  LiveData 1 of 2
    mFetchMediatorLiveData.addSource(mFetchRatingLiveData) { data ->

      val ratingUiConfig = mFetchRatingUiConfigLiveData.value

      when (data.responseType) {
        RatingStatus.LOADING -> {
          // Skips posting when the config source is already LOADING, because that source has
          // already posted LOADING.
          if (ratingUiConfig?.responseType != RatingStatus.LOADING) {
            mFetchMediatorLiveData.postValue(
                Data(
                    responseType = RatingStatus.LOADING,
                    error = null,
                    source = SourceData.SD_REMOTE
                )
            )
          }
        }
        RatingStatus.ERROR -> {
          // If the config has already failed, an ERROR was already posted, so a second error alert
          // is not triggered.
          if (ratingUiConfig?.responseType != RatingStatus.ERROR) {
            mFetchMediatorLiveData.postValue(
                Data(
                    responseType = RatingStatus.ERROR, error = data.error, source = SourceData.SD_REMOTE
                )
            )
          }
        }
        RatingStatus.SUCCESS -> {
          // The payload is stored even when the other source is not done, so whichever source
          // succeeds second finds both fields filled.
          mRequestRatingResult.userRatingModule = data.data
          // Example: the rating succeeds first and nothing is posted; later the config succeeds,
          // sees the rating is SUCCESS, and posts the combined result.
          if (ratingUiConfig?.responseType == RatingStatus.SUCCESS) {
            // postValue hands the value to the main thread later; the same mRequestRatingResult
            // instance is posted each time.
            mFetchMediatorLiveData.postValue(
                Data(
                    responseType = RatingStatus.SUCCESS,
                    data = mRequestRatingResult,
                    source = SourceData.SD_REMOTE
                )
            )
          }
        }
        else -> {
          // Any RatingStatus other than LOADING, ERROR or SUCCESS ends in an exception here.
          throw RuntimeException(
              "ERROR - RequestDialogRatingV... class - initMediatorLiveData()" + " : Unknown RatingStatus type : ${data.responseType}"
          )
        }
      }
    }

    // LiveData 2 of 2
    mFetchMediatorLiveData.addSource(mFetchRatingUiConfigLiveData) { data ->

      val userRatingModule = mFetchRatingLiveData.value

      // Mirrors the rating callback, with the roles of the two sources swapped.
      when (data.responseType) {
        RatingStatus.LOADING -> {
          if (userRatingModule?.responseType != RatingStatus.LOADING) {
            mFetchMediatorLiveData.postValue(
                Data(
                    responseType = RatingStatus.LOADING,
                    error = null,
                    source = SourceData.SD_REMOTE
                )
            )
          }
        }
        RatingStatus.ERROR -> {
          if (userRatingModule?.responseType != RatingStatus.ERROR) {
            mFetchMediatorLiveData.postValue(
                Data(
                    responseType = RatingStatus.ERROR, error = data.error, source = SourceData.SD_REMOTE
                )
            )
          }
        }
        RatingStatus.SUCCESS -> {
          // Stores the UI config in the shared result before checking whether the rating has also
          // succeeded.
          mRequestRatingResult.ratingUiConfig = data.data
          if (userRatingModule?.responseType == RatingStatus.SUCCESS) {
            mFetchMediatorLiveData.postValue(
                Data(
                    responseType = RatingStatus.SUCCESS,
                    data = mRequestRatingResult,
                    source = SourceData.SD_REMOTE
                )
            )
          }
        }
        else -> {
          throw RuntimeException(
              "ERROR - RequestDialogRatingV... class - initMediatorLiveData()" + " : Unknown RatingStatus type : ${data.responseType}"
          )
        }
      }
    }
  }
}
