/*
 * Caches one rating configuration by writing it as Gson JSON under a single key in the default
 * shared preferences, and reads it back on get.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.cache

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigCacheDataSource
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig

/**
 * Keeps the last rating config in the default shared preferences, as JSON.
 */
class RatingUiConfigCacheDataSourceImpl(private val mContext: Context) : RatingUiConfigCacheDataSource {

    companion object {
        private const val KEY_RATING_UI_CONFIG = "rating_ui_config"
    }

    override fun put(data: DomainRatingUiConfig) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following get sees this config; each put replaces the previous one.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            .putString(KEY_RATING_UI_CONFIG, Gson().toJson(data))
            .apply()
    }

    override fun get(): DomainRatingUiConfig? {
        val json = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getString(KEY_RATING_UI_CONFIG, null) ?: return null
        return Gson().fromJson(json, DomainRatingUiConfig::class.java)
    }
}
