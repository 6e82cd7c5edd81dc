/*
 * Forwards the request for monthly form metadata straight to the repository and returns its Single
 * unchanged, adding no logic, caching or scheduler of its own.
 */
package com.draledex.lib.ui.monthlyForm.domain.usecases

import com.draledex.lib.ui.monthlyForm.domain.MetadataMonthlyFormRepository
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData

import io.reactivex.Single

class MetadataMonthlyFormUseCase(private val repository: MetadataMonthlyFormRepository
                                 ) {

    fun fetchFormMetaData(): Single<MFDomainData<MonthlyFormMetaData>> = repository.fetchFormMetaData()
}
