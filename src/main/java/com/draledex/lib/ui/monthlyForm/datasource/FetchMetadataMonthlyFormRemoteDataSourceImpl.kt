/*
 * Fetches the monthly form metadata through the API and folds every outcome into a RequestedData,
 * so subscribers never receive an error signal. A successful body and an HTTP error body both
 * become a MonthlyFormMetadataSchema. One mapping step then decides success or failure by whether
 * codeError is empty. Anything that still fails, such as an unparsable error body or a non-numeric
 * code, falls through to the final fallback.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.squareup.moshi.Moshi
import com.draledex.lib.ui.monthlyForm.data.Error
import com.draledex.lib.ui.monthlyForm.data.RequestedData
import com.draledex.lib.ui.monthlyForm.data.SourceData
import com.draledex.lib.ui.monthlyForm.data.Status
import com.draledex.lib.ui.monthlyForm.data.datasource.FetchMetadataMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormMetadataSchema
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.module_presentation_base.extensions.loge

import io.reactivex.Single

import retrofit2.HttpException

internal class FetchMetadataMonthlyFormRemoteDataSourceImpl(
    val url: String,
    val token: String,
    val api: MonthlyFormApi
) : FetchMetadataMonthlyFormRemoteDataSource {

    private val mapper = SchemaMapper()

    /**
     * The first onErrorReturn turns network and HTTP failures into a schema. The second catches
     * exceptions thrown by that recovery or by the mapping, and yields status ERROR with code
     * 10001.
     */
    override fun fetchFormMetadata(): Single<RequestedData<MonthlyFormMetaData>> = api.fetchFormMetadata(url, token)
        .doOnError { loge(this, "ERROR", it) }
        .onErrorReturn { mapToErrorSchema(it) }
        .map { mapToRequestedData(it) }
        .doOnError { loge(this, "ERROR", it) }
        .onErrorReturn { getRequestedDataForUnknownError() }

    // Server Error
    private fun mapToErrorSchema(throwable: Throwable): MonthlyFormMetadataSchema {
        // Only an HttpException carries a body to read. Other throwables, such as connection
        // failures, leave this null and take the unexpected-error branch.
        var response: String? = null
        (throwable as? HttpException)?.response()?.errorBody()?.let {
            response = it.string()
        }

        return if (response.isNullOrEmpty()) MonthlyFormMetadataSchema(
            codeError = FetchMetadataMonthlyFormRemoteDataSource.ServerResponseErrors.FMF_UNEXPECTED_ERROR.code.toString(),
            messageError = "Server returned an unexpected error"
        ) else {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(MonthlyFormMetadataSchema::class.java)
            // The error body is parsed with the same schema as a successful response, so its
            // codeError and messageError fields drive the FAILED result. Invalid JSON or a JSON
            // null throws here.
            adapter.fromJson(response!!)!!
        }
    }

    private fun mapToRequestedData(metadataSchema: MonthlyFormMetadataSchema): RequestedData<MonthlyFormMetaData> =
        if (metadataSchema.codeError.isEmpty()) {
            RequestedData(
                status = Status.SUCCESS,
                data = mapper.transform(metadataSchema),
                error = null,
                sourceData = SourceData.SD_REMOTE
            )
        } else RequestedData(
            status = Status.FAILED,
            data = null,
            error = Error(metadataSchema.codeError.toInt(), metadataSchema.messageError),
            sourceData = SourceData.SD_REMOTE
        )


    private fun getRequestedDataForUnknownError(): RequestedData<MonthlyFormMetaData> =
        RequestedData(
            status = Status.ERROR,
            data = null,
            error = Error(
                FetchMetadataMonthlyFormRemoteDataSource.ServerResponseErrors.FMF_UNKNOWN.code,
                "Unknown error"
            ),
            sourceData = SourceData.SD_UNKNOWN
        )
}
