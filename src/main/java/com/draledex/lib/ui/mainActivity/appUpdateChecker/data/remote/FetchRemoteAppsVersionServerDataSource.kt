package com.draledex.lib.ui.mainActivity.appUpdateChecker.data.remote

import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity.RemoteAppVersionSchema
import com.draledex.module_features_base.observables.Observable

/**
 * Fetches the version schema of this app from the server; the result goes to the listeners.
 */
interface FetchRemoteAppsVersionServerDataSource : Observable<FetchRemoteAppsVersionServerDataSource.Listener> {

    interface Listener {
        fun onFetchRemoteAppVersionSuccess(remoteAppVersionSchema: RemoteAppVersionSchema)
        fun onFetchRemoteAppVersionFailed(errorMessage: String)
    }

    fun fetchRemoteAppsVersion()
}
