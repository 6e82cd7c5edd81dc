/*
 * Calls the fetch API with the stored url and token and wraps the answer in ServerData. Failures
 * from the call or from the mapping are logged and turned into FET_UNKNOWN_ERROR, so errors from
 * these steps reach the caller as a value rather than as an error signal.
 */
package com.draledex.lib.ui.internalRules.datasource

import com.draledex.lib.ui.internalRules.data.FetchErrorType
import com.draledex.lib.ui.internalRules.data.FetchInternalRulesDataSource
import com.draledex.lib.ui.internalRules.data.ServerData
import com.draledex.module_presentation_base.extensions.loge

import io.reactivex.Single

class FetchInternalRulesDataSourceImpl(
    private val api: FetchInternalRulesApi,
    private val token : String,
    private val url: String
) : FetchInternalRulesDataSource {

    override fun checkIfRulesAcceptedByUser(): Single<ServerData> =
        api.checkIfRulesAcceptedByUser(url, token)
            .doOnError { loge(this, "ERROR", it) }
            .map { response -> mapToServerData(response) }
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToUnknownError() }

    private fun mapToUnknownError(): ServerData {
        return ServerData(FetchErrorType.FET_UNKNOWN_ERROR)
    }

    /**
     * A null response becomes FET_SERVER_ERROR, and any Boolean is wrapped as data, so true
     * becomes ServerData(true).
     */
    private fun mapToServerData(response: Boolean?): ServerData {
        return when {
            (response == null) -> ServerData(FetchErrorType.FET_SERVER_ERROR)
            else -> ServerData(response)
        }
    }
}
