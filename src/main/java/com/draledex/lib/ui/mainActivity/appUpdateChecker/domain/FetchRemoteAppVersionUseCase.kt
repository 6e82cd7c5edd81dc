/*
 * Relays version results from the repository to its own listeners. registerToObservables
 * subscribes it to the repository, and fetchRemoteAppVersion starts a request there. Each fetched
 * version or failure message comes back through the repository callbacks and goes to every
 * listener in turn, so results reach listeners only if registerToObservables ran first.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.domain

import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.BaseObservable

/**
 * Asks the repository for a fresh remote version and hands the result on to its listeners.
 */
class FetchRemoteAppVersionUseCase(private val repository: RemoteAppVersionRepository) :
    BaseObservable<FetchRemoteAppVersionUseCase.Listener>(), RemoteAppVersionRepository.Listener {

    interface Listener {
        fun onRemoteAppVersionFetched(remoteAppVersion: RemoteAppVersion)
        fun onRemoteAppVersionFailed(errorMessage: String)
    }

    override fun registerToObservables() {
        repository.registerListener(this)
    }

    override fun unregisterFromObservables() {
        repository.unregisterListener(this)
    }

    fun fetchRemoteAppVersion() {
        repository.fetchRemoteAppVersion()
    }

    /**
     * The same object goes on to each listener, unchanged.
     */
    override fun onRemoteAppVersionFetched(remoteAppVersion: RemoteAppVersion) {
        for (listener in listeners) {
            listener.onRemoteAppVersionFetched(remoteAppVersion)
        }
    }

    override fun onRemoteAppVersionFailed(errorMessage: String) {
        for (listener in listeners) {
            listener.onRemoteAppVersionFailed(errorMessage)
        }
    }
}
