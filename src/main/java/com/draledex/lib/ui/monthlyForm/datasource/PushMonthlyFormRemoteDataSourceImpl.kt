/*
 * Sends a monthly form to the server and turns every network or HTTP outcome into one PushedData.
 * The domain form is first converted to a schema. The call's Response then decides between SUCCESS
 * and FAILED. Transport errors are rewritten as a synthetic response that the same mapping
 * recognizes.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.squareup.moshi.Moshi
import com.draledex.lib.ui.monthlyForm.data.Error
import com.draledex.lib.ui.monthlyForm.data.PushedData
import com.draledex.lib.ui.monthlyForm.data.SourceData
import com.draledex.lib.ui.monthlyForm.data.Status
import com.draledex.lib.ui.monthlyForm.data.datasource.PushMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.datasource.entities.ErrorSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormSchema
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.module_presentation_base.extensions.loge

import io.reactivex.Single

import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Response

internal class PushMonthlyFormRemoteDataSourceImpl(
    val url: String,
    val token: String,
    val api: MonthlyFormApi
) : PushMonthlyFormRemoteDataSource {

    private val mapper = SchemaMapper()

    override fun pushUserForm(monthlyForm: MonthlyForm): Single<PushedData> {
        val schema: MonthlyFormSchema
        try {
            schema = mapper.transform(monthlyForm)
        } catch (e: Exception) {
            // A mapping failure is emitted directly as an error and skips the fallbacks below, so
            // only this case reaches subscribers as onError.
            return Single.create { emitter -> emitter.onError(e) }
        }
        return api.pushUserForm(url, schema, token)
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToUnexpectedResponseError() }
            .map { mapToPushedData(it) }
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToPushedDataError() }
    }

    private fun mapToUnexpectedResponseError() = Response.error<Unit>(
        ServerResponseError.PF_UNEXPECTED_ERROR.code,
        "".toResponseBody()
    )

    private fun mapToPushedDataError(): PushedData = PushedData(
        status = Status.ERROR,
        error = Error(ServerResponseError.PF_UNKNOWN.code, "Unknown error"),
        sourceData = SourceData.SD_UNKNOWN
    )

    private fun mapToPushedData(response: Response<Unit>): PushedData {
        if (response.isSuccessful) {
            return PushedData(
                status = Status.SUCCESS,
                sourceData = SourceData.SD_REMOTE
            )
        }
        val requestedData = PushedData(
            status = Status.FAILED,
            error = if (response.code() == ServerResponseError.PF_UNEXPECTED_ERROR.code) Error(
                response.code(),
                "Server returned an unexpected error"
            ) else {
                val moshi = Moshi.Builder().build()
                val source = response.errorBody()!!.source()
                val adapter = moshi.adapter(ErrorSchema::class.java)
                val schema = adapter.fromJson(source)!!
                mapper.transform(schema)
            },
            sourceData = SourceData.SD_REMOTE
        )
        return requestedData
    }
}
