/*
 * Reports whether the monthly form is enabled by passing the repository's Single straight through,
 * with no extra logic or threading added.
 */
package com.draledex.lib.ui.monthlyForm.domain.usecases

import com.draledex.lib.ui.monthlyForm.domain.RemoteConfigMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData

import io.reactivex.Single

class RemoteConfigMonthlyFormUseCase(private val repository: RemoteConfigMonthlyFormRepository
                                     ){

    fun isMonthlyFormEnabled(): Single<MFDomainData<Boolean>>
    = repository.isMonthlyFormEnabled()
}
