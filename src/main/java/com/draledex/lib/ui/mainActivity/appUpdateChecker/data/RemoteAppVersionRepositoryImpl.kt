/*
 * Turns version schemas, cached or from the server, into RemoteAppVersion objects for registered
 * listeners. Server answers come back only through the listener registration made in
 * registerToObservables, so that call must precede any fetch that reaches the server. A server
 * failure is passed on as its message and leaves the cache as it was.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.data

import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.cache.FetchRemoteAppsVersionCacheDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote.FetchRemoteAppsVersionServerDataSource
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.RemoteAppVersionRepository
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.BaseObservable

/**
 * Serves the cached schema when no refresh is asked and one is cached; otherwise asks the server
 * and caches what it returns.
 */
class RemoteAppVersionRepositoryImpl(
    private val serverDataSource: FetchRemoteAppsVersionServerDataSource,
    private val cacheDataSource: FetchRemoteAppsVersionCacheDataSource
) : BaseObservable<RemoteAppVersionRepository.Listener>(), RemoteAppVersionRepository,
    FetchRemoteAppsVersionServerDataSource.Listener {

    override fun registerToObservables() {
        serverDataSource.registerListener(this)
    }

    override fun unregisterFromObservables() {
        serverDataSource.unregisterListener(this)
    }

    override fun fetchRemoteAppVersion(refresh: Boolean) {
        if (!refresh) {
            // A cache hit notifies listeners inside this call and never contacts the server;
            // refresh set to true always skips this branch.
            val cached = cacheDataSource.get()
            if (cached != null) {
                notifyFetched(cached)
                return
            }
        }
        serverDataSource.fetchRemoteAppsVersion()
    }

    override fun onFetchRemoteAppVersionSuccess(remoteAppVersionSchema: RemoteAppVersionSchema) {
        // Caching before notifying means a listener that fetches again without refresh gets this
        // same schema from the cache.
        cacheDataSource.put(remoteAppVersionSchema)
        notifyFetched(remoteAppVersionSchema)
    }

    override fun onFetchRemoteAppVersionFailed(errorMessage: String) {
        for (listener in listeners) {
            listener.onRemoteAppVersionFailed(errorMessage)
        }
    }

    private fun notifyFetched(schema: RemoteAppVersionSchema) {
        // Positional arguments: this order must match RemoteAppVersion's constructor.
        val remoteAppVersion = RemoteAppVersion(
            schema.versionName,
            schema.versionCode,
            schema.notify,
            schema.forceUpdateBelowVersionCode
        )
        for (listener in listeners) {
            listener.onRemoteAppVersionFetched(remoteAppVersion)
        }
    }
}
