/*
 * Contract for fetching monthly form metadata, delivered as an RxJava Single that wraps
 * MFDomainData.
 */
package com.draledex.lib.ui.monthlyForm.domain

import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData

import io.reactivex.Single

interface MetadataMonthlyFormRepository {

    fun fetchFormMetaData(): Single<MFDomainData<MonthlyFormMetaData>>
}
