/*
 * Routes rating requests from the domain layer to remote, database and cache data sources, and
 * hands back the LiveData those sources publish. Module rating fetch and push run on a background
 * thread through doAsync. Their results only reach callers through the matching getter's LiveData.
 * UI config results are routed through a MediatorLiveData, which caches successful configs before
 * republishing each result. Every data source is nullable, but each delegating method
 * force-unwraps its source, so that source must be supplied before the method is called.
 */
package com.draledex.lib.ui.mediastore.rating.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.draledex.lib.ui.mediastore.rating.data.dataSource.FetchRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.GlobalRatingDbDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.PushRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigCacheDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingStatus
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.module_presentation_base.livedata.Data

import org.jetbrains.anko.doAsync

/**
 * RatingRepository implementation.
 * */
class RatingRepositoryImpl
    (private val mFetchRatingRemoteDataSource: FetchRatingRemoteDataSource?,
     private val mPushRatingRemoteDataSource: PushRatingRemoteDataSource?,
     private val mGlobalRatingDbDataSource: GlobalRatingDbDataSource?,
     private val mRatingUiConfigRemoteDataSource: RatingUiConfigRemoteDataSource?,
     private val mRatingUiConfigCacheDataSource: RatingUiConfigCacheDataSource?
) : RatingRepository{

    // Must be initialized before initMediatorLiveData() runs
    private var mUiConfigMediatorLiveData : MediatorLiveData<Data<DomainRatingUiConfig>> = MediatorLiveData()

    // Kotlin runs property initializers and init blocks in declaration order, so this block must
    // stay below the mediator field.
    init {
        initMediatorLiveData()
    }

    // Returns at once. The outcome is delivered through getFetchRatingLiveData, so callers should
    // observe that before or right after calling this.
    override fun fetchModuleRating(promotionId : String, resourceVersionId : String) {
        doAsync {
            mFetchRatingRemoteDataSource!!.fetchModuleRating(promotionId, resourceVersionId)
        }
    }

    override fun getFetchRatingLiveData(): LiveData<Data<DomainUserRating>> = mFetchRatingRemoteDataSource!!.getRatingDomainLiveData()


    // Unlike fetch and push, this runs on the caller's thread. Its results reach callers through
    // the mediator, not directly.
    override fun fetchRatingUiConfig() = mRatingUiConfigRemoteDataSource!!.fetchRatingUiConfig()

    override fun getFetchRatingUiConfigLiveData(): LiveData<Data<DomainRatingUiConfig>> =
        mUiConfigMediatorLiveData

    // Called once from init, so the remote config LiveData is added as a source exactly once per
    // repository.
    private fun initMediatorLiveData() {
        // Without a remote config source, nothing is added and the mediator never emits.
        val ratingUiConfigRemoteDataSource = mRatingUiConfigRemoteDataSource ?: return

        mUiConfigMediatorLiveData.addSource(ratingUiConfigRemoteDataSource.getRatingUiConfigDomainLiveData()) { data ->
            if(data.responseType ==  DomainRatingStatus.SUCCESSFUL)
                // A successful result must carry non-null data. Failed results skip the cache but
                // are still republished below.
                mRatingUiConfigCacheDataSource?.put(data = data.data!!)
            // postValue allows emission from any thread. Several posts made before the main thread
            // runs may collapse into the last one.
            mUiConfigMediatorLiveData.postValue(data)
        }
    }

    override fun pushModuleRating(domainUserRating: DomainUserRating) {
        doAsync {
            mPushRatingRemoteDataSource!!.pushModuleRating(domainUserRating)
        }
    }

    override fun getPushRatingLiveData() : LiveData<Data<DomainGlobalRating>> = mPushRatingRemoteDataSource!!.getRatingDomainLiveData()

    override fun persistGlobalRating(userRating: Int, averageRating: String)
            = mGlobalRatingDbDataSource!!.persist(userRating, averageRating)

}
