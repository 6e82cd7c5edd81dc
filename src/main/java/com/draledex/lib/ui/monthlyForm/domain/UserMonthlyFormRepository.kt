/*
 * Declares two asynchronous calls for a user's answers: one fetches a MonthlyForm wrapped in
 * MFDomainData, and the other pushes a form and returns an MFDomainErrorData.
 */
package com.draledex.lib.ui.monthlyForm.domain

import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import io.reactivex.Single

interface UserMonthlyFormRepository {

    fun fetchUserAnswers(): Single<MFDomainData<MonthlyForm>>
    fun pushUserAnswers(form: MonthlyForm): Single<MFDomainErrorData>
}
