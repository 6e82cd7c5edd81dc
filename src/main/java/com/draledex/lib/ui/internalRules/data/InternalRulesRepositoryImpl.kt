/*
 * Adapts the fetch and push data sources to the domain repository by turning their raw results
 * into FetchData and PushData. Each call forwards to its data source and maps the single emitted
 * value, and no state is kept between calls.
 */
package com.draledex.lib.ui.internalRules.data

import com.draledex.lib.ui.internalRules.domain.FailReason
import com.draledex.lib.ui.internalRules.domain.FetchData
import com.draledex.lib.ui.internalRules.domain.InternalRulesRepository
import com.draledex.lib.ui.internalRules.domain.PushData
import com.draledex.lib.ui.internalRules.domain.Status

import io.reactivex.Single

internal class InternalRulesRepositoryImpl(
    private val fetchDatasource: FetchInternalRulesDataSource,
    private val pushDatasource: PushInternalRulesDataSource
) : InternalRulesRepository {

    override fun checkIfRulesAcceptedByUser(): Single<FetchData> =
        fetchDatasource.checkIfRulesAcceptedByUser()
            .map { serverData: ServerData -> mapToFetchData(serverData) }

    /**
     * Data is checked before errorType. The public ServerData constructors fill exactly one of the
     * two, so the throw only guards against a value built some other way.
     */
    private fun mapToFetchData(serverData: ServerData): FetchData {
        // For example, data false still yields IRS_SUCCESS and carries false onward.
        if (serverData.data != null) return FetchData(Status.IRS_SUCCESS, serverData.data)
        else if (serverData.errorType != null) {
            // A server-side failure becomes IRS_FAILED, while a request or mapping failure becomes
            // IRS_ERROR, and both carry no data.
            return when (serverData.errorType) {
                FetchErrorType.FET_SERVER_ERROR -> FetchData(Status.IRS_FAILED, null)
                FetchErrorType.FET_UNKNOWN_ERROR -> FetchData(Status.IRS_ERROR, null)
            }
        } else throw RuntimeException("InternalRulesRepositoryImpl - mapToFetchData(): ServerData.errorType CANNOT BE null when ServerData.data is NULL")
    }

    override fun pushUserAcceptInternalRules(): Single<PushData> =
        pushDatasource.pushUserAcceptInternalRules()
            .map { errorType: PushErrorType -> mapToPushData(errorType) }

    /**
     * PET_NONE means success. Only the two IRS_FAILED cases carry a FailReason, which lets callers
     * tell an already-submitted decision apart from other failures.
     */
    private fun mapToPushData(errorType: PushErrorType): PushData {
        return when (errorType) {
            PushErrorType.PET_ALREADY_SUBMITTED -> PushData(
                Status.IRS_FAILED,
                FailReason.IRFR_ALREADY_SUBMITTED
            )
            PushErrorType.PET_SERVER_ERROR -> PushData(Status.IRS_FAILED, FailReason.IRFR_UNKNOWN)
            PushErrorType.PET_UNKNOWN_ERROR -> PushData(Status.IRS_ERROR, null)
            PushErrorType.PET_NONE -> PushData(Status.IRS_SUCCESS, null)
        }
    }
}
