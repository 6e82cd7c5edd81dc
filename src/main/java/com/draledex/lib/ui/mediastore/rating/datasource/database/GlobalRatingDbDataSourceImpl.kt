/*
 * Stores a user rating and an average rating on a shared Resource and writes it through the
 * ContentResolver on a background thread. The passed Resource instance is mutated after persist
 * returns.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.database

import android.content.ContentResolver

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.GlobalRatingDbDataSource

import org.jetbrains.anko.doAsync

class GlobalRatingDbDataSourceImpl
(private val contentResolver: ContentResolver, private val mResource: Resource)
    : GlobalRatingDbDataSource {

    override fun persist(userRating: Int, averageRating: String) {
        doAsync {
            mResource.mUserRating = userRating
            mResource.mAverageRating = averageRating
            Resource.updateRating(contentResolver, mResource)
        }
    }

}
