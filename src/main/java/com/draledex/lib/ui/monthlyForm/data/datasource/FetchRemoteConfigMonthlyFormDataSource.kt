/*
 * Declares an observable source that asks, without blocking, whether the monthly form is enabled
 * and reports the answer or a failure message to listeners.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

import com.draledex.module_features_base.observables.Observable

internal interface FetchRemoteConfigMonthlyFormDataSource : Observable<FetchRemoteConfigMonthlyFormDataSource.Listener> {

    interface Listener {
        fun onFetchRemoteConfigSuccess(isEnabled: Boolean)
        fun onFetchRemoteConfigFailed(messageError: String)
    }

    fun isMonthlyFormEnabledAsync()
}
