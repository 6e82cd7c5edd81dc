/*
 * Fetches the monthly form metadata from the remote data source and turns the RequestedData it
 * returns into an MFDomainData for the domain layer. An Error attached to a successful response is
 * only logged, and the payload is still mapped and emitted. Stream failures are logged and then
 * passed on unchanged to the subscriber.
 */
package com.draledex.lib.ui.monthlyForm.data

import com.draledex.lib.ui.monthlyForm.data.datasource.FetchMetadataMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.domain.MetadataMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.module_presentation_base.extensions.loge

import io.reactivex.Single

internal class MetadataMonthlyFormRepositoryImpl(private val fetchRemoteDataSource: FetchMetadataMonthlyFormRemoteDataSource) : MetadataMonthlyFormRepository {
    override fun fetchFormMetaData(): Single<MFDomainData<MonthlyFormMetaData>> {
        return fetchRemoteDataSource.fetchFormMetadata()
            .doOnSuccess { checkAndLogError(it.error) }
            .map { mapToRequestData(it) }
            .doOnError { loge("ERROR", it) }
    }

    private fun checkAndLogError(error: Error?){
        error?.let {
            loge("ERROR - code: ${it.code}, message: ${it.message}")
        }
    }

    /**
     * Copies the data unchanged, null included, and derives the ErrorSource from the status alone;
     * the Error field is not carried over.
     */
    private fun mapToRequestData(requestedData : RequestedData<MonthlyFormMetaData>) : MFDomainData<MonthlyFormMetaData>{
        return MFDomainData(
            requestedData.data,
            mapToErrorSourceType(requestedData.status)
        )
    }

    private fun mapToErrorSourceType(status : Status) : ErrorSource{
        return when(status){
            Status.SUCCESS -> ErrorSource.NONE
            Status.FAILED -> ErrorSource.SERVER
            Status.ERROR -> ErrorSource.UNKNOWN
        }
    }
}
