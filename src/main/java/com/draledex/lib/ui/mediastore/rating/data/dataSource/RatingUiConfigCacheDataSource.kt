package com.draledex.lib.ui.mediastore.rating.data.dataSource

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig

/**
 * Keeps the last rating configuration fetched; null until one has been put.
 */
interface RatingUiConfigCacheDataSource {
    fun put(data: DomainRatingUiConfig)
    fun get(): DomainRatingUiConfig?
}
