/*
 * Declares the contract for fetching the monthly form's metadata remotely as one RequestedData
 * result, plus the error codes its implementation reports.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

import com.draledex.lib.ui.monthlyForm.data.RequestedData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData

import io.reactivex.Single

internal interface FetchMetadataMonthlyFormRemoteDataSource {

    enum class ServerResponseErrors(val code: Int) {
        FMF_UNEXPECTED_ERROR(10000),
        FMF_UNKNOWN(10001)
    }

    fun fetchFormMetadata(): Single<RequestedData<MonthlyFormMetaData>>
}
