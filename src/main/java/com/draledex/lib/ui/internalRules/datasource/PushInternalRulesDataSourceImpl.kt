/*
 * Sends the user's acceptance through the push API and reduces the HTTP response to a
 * PushErrorType. A failed request is first replaced by an error Response carrying the
 * SRE_UNEXPECTED_ERROR code, so it passes through the same code mapping as real responses. Any
 * later failure is logged and becomes PET_UNKNOWN_ERROR.
 */
package com.draledex.lib.ui.internalRules.datasource

import com.draledex.lib.ui.internalRules.data.PushErrorType
import com.draledex.lib.ui.internalRules.data.PushInternalRulesDataSource
import com.draledex.module_presentation_base.extensions.loge

import io.reactivex.Single

import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Response

class PushInternalRulesDataSourceImpl(
    private val api: PushInternalRulesApi,
    private val token : String,
    private val url: String
) : PushInternalRulesDataSource {

    override fun pushUserAcceptInternalRules(): Single<PushErrorType> =
        api.pushUserDecision(
            url, token
        )
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToUnexpectedResponseError() }
            .map { response -> mapToErrorType(response) }
            .doOnError { loge(this, "ERROR", it) }
            .onErrorReturn { mapToUnknownError() }

    private fun mapToUnknownError(): PushErrorType {
        return PushErrorType.PET_UNKNOWN_ERROR
    }

    /**
     * The checks run in order: a successful response wins first, then code 400 gives
     * PET_ALREADY_SUBMITTED and 10000 gives PET_UNKNOWN_ERROR. Any other code, such as 500, gives
     * PET_SERVER_ERROR.
     */
    private fun mapToErrorType(response: Response<Unit>): PushErrorType {

        if(response.isSuccessful) return PushErrorType.PET_NONE

        if(response.code() == ServerResponseError.SRE_ALREADY_SUBMITTED.code) return PushErrorType.PET_ALREADY_SUBMITTED

        if(response.code() == ServerResponseError.SRE_UNEXPECTED_ERROR.code) return PushErrorType.PET_UNKNOWN_ERROR

        return PushErrorType.PET_SERVER_ERROR
    }

    // Stand-in response so a failed request is mapped to PET_UNKNOWN_ERROR by mapToErrorType
    private fun mapToUnexpectedResponseError(): Response<Unit> {
        return Response.error(
            ServerResponseError.SRE_UNEXPECTED_ERROR.code,
            "".toResponseBody()
        )
    }
}
