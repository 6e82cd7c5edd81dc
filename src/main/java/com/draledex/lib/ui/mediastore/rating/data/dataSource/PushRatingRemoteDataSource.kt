package com.draledex.lib.ui.mediastore.rating.data.dataSource

import androidx.lifecycle.LiveData

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.module_presentation_base.livedata.Data

/**
 * Sends the user's rating; the resource's global rating comes back through the LiveData.
 */
interface PushRatingRemoteDataSource {
    fun pushModuleRating(domainUserRating: DomainUserRating)
    fun getRatingDomainLiveData(): LiveData<Data<DomainGlobalRating>>
}
