/*
 * Supplies the user's monthly form and sends the answers to the remote data source. Fetching makes
 * no remote call: it builds a new MonthlyForm from the injected rules and source info each time.
 * Pushing logs any Error in the response, then reduces the PushedData to an MFDomainErrorData
 * holding an ErrorSource and an error code. Stream failures are logged and re-emitted.
 */
package com.draledex.lib.ui.monthlyForm.data

import com.draledex.lib.ui.monthlyForm.data.datasource.PushMonthlyFormRemoteDataSource
import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.UserMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormSource
import com.draledex.module_presentation_base.extensions.loge

import io.reactivex.Single

internal class UserMonthlyFormRepositoryImpl (private val pushRemoteDataSource: PushMonthlyFormRemoteDataSource,
                                     private val monthlyFormRules: MonthlyFormRules,
                                     private val sourceInfo : MonthlyFormSource
) : UserMonthlyFormRepository {
    override fun fetchUserAnswers(): Single<MFDomainData<MonthlyForm>> {
        // A new MonthlyFormAnswers is created from the rules on every call, and nothing from an
        // earlier push is used here.
        val monthlyForm = MonthlyForm(
            monthlyFormRules.formId,
            monthlyFormRules.formVersion,
            MonthlyFormAnswers(monthlyFormRules),
            sourceInfo
        )
        return Single.just(MFDomainData(monthlyForm))
    }

    override fun pushUserAnswers(form: MonthlyForm): Single<MFDomainErrorData> {
        return pushRemoteDataSource.pushUserForm(form)
            .doOnSuccess { checkAndLogError(it.error) }
            .map { mapToDomain(it) }
            .doOnError { loge("ERROR", it) }
    }

    private fun checkAndLogError(error: Error?){
        error?.let {
            loge("ERROR - code: ${it.code}, message: ${it.message}")
        }
    }

    private fun mapToDomain(pushedData : PushedData) : MFDomainErrorData{
        // When the response has no Error, the code falls back to PF_UNKNOWN's code. For example,
        // PushedData(Status.FAILED) gives (ErrorSource.SERVER, PF_UNKNOWN.code), while
        // PushedData(Status.SUCCESS, Error(404)) gives (ErrorSource.NONE, 404).
        return MFDomainErrorData(
            mapToErrorSourceType(pushedData.status),
            pushedData.error?.code ?: ServerResponseError.PF_UNKNOWN.code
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
