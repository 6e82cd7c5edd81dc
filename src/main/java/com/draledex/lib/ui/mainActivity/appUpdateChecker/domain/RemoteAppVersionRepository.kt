/*
 * Declares a repository that fetches the remote app version and reports the result or an error
 * message to registered Listener instances through the Observable base.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.domain

import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.Observable

interface RemoteAppVersionRepository : Observable<RemoteAppVersionRepository.Listener> {

    interface Listener {
        fun onRemoteAppVersionFetched(remoteAppVersion: RemoteAppVersion)
        fun onRemoteAppVersionFailed(errorMessage: String)
    }

    /**
     * Results arrive through Listener callbacks, not a return value; refresh defaults to true.
     */
    fun fetchRemoteAppVersion(refresh: Boolean = true)
}
