package com.draledex.lib.ui.mainActivity.appUpdateChecker.data.cache

import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema

/**
 * Local copy of the last version schema fetched from the server.
 */
interface FetchRemoteAppsVersionCacheDataSource {
    fun get(): RemoteAppVersionSchema?
    fun put(remoteAppVersionSchema: RemoteAppVersionSchema)
}
