package com.draledex.lib.ui.mediastore.rating.data.dataSource

import androidx.lifecycle.LiveData

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.module_presentation_base.livedata.Data

/**
 * Fetches the user's last rating of a resource; the result arrives through the LiveData.
 */
interface FetchRatingRemoteDataSource {
    fun fetchModuleRating(promoId: String, resourceVersionId: String)
    fun getRatingDomainLiveData(): LiveData<Data<DomainUserRating>>
}
