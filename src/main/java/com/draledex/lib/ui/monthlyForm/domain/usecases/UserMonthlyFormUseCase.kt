/*
 * Passes reads of the user's saved answers and pushes of new answers straight to the repository
 * and returns its Singles unchanged.
 */
package com.draledex.lib.ui.monthlyForm.domain.usecases

import com.draledex.lib.ui.monthlyForm.domain.UserMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm

import io.reactivex.Single

class UserMonthlyFormUseCase(private val repository: UserMonthlyFormRepository
                              ){

    fun fetchUsersAnswers(): Single<MFDomainData<MonthlyForm>>
    = repository.fetchUserAnswers()

    /**
     * A push yields only an error-data result, not the form back.
     */
    fun pushUserAnswers(form: MonthlyForm): Single<MFDomainErrorData>
            = repository.pushUserAnswers(form)
}
