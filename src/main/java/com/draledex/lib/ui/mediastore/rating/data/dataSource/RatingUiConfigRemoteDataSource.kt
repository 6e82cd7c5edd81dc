package com.draledex.lib.ui.mediastore.rating.data.dataSource

import androidx.lifecycle.LiveData

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.module_presentation_base.livedata.Data

/**
 * Fetches the rating screens' configuration; the result arrives through the LiveData.
 */
interface RatingUiConfigRemoteDataSource {
    fun fetchRatingUiConfig()
    fun getRatingUiConfigDomainLiveData(): LiveData<Data<DomainRatingUiConfig>>
}
