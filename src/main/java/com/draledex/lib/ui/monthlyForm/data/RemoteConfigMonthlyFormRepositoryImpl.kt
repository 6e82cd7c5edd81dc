/*
 * Exposes whether the monthly form is enabled as a Single, bridging the data source's listener
 * callbacks into RxJava.
 */
package com.draledex.lib.ui.monthlyForm.data

import com.draledex.lib.ui.monthlyForm.data.datasource.FetchRemoteConfigMonthlyFormDataSource
import com.draledex.lib.ui.monthlyForm.domain.RemoteConfigMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData

import io.reactivex.Single

internal class RemoteConfigMonthlyFormRepositoryImpl(private val datasource: FetchRemoteConfigMonthlyFormDataSource
): RemoteConfigMonthlyFormRepository {
    override fun isMonthlyFormEnabled(): Single<MFDomainData<Boolean>> = getSingle()

    /**
     * Each subscription starts the asynchronous fetch and then registers a listener; the first
     * callback to arrive settles the Single, with either the flag or a RuntimeException.
     */
    private fun getSingle() = Single.create<MFDomainData<Boolean>> { emitter ->
        datasource.isMonthlyFormEnabledAsync()
        datasource.registerListener(object : FetchRemoteConfigMonthlyFormDataSource.Listener {
            override fun onFetchRemoteConfigSuccess(isEnabled: Boolean) {
                emitter.onSuccess(MFDomainData(isEnabled))
            }

            override fun onFetchRemoteConfigFailed(messageError: String) {
                // tryOnError drops the error instead of sending it to the global handler when the
                // subscriber is already disposed.
                emitter.tryOnError(RuntimeException(messageError))
            }
        })
    }
}
