/*
 * Declares a single asynchronous check of whether the monthly form is enabled, with the Boolean
 * wrapped in MFDomainData.
 */
package com.draledex.lib.ui.monthlyForm.domain

import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import io.reactivex.Single

interface RemoteConfigMonthlyFormRepository {
    fun isMonthlyFormEnabled(): Single<MFDomainData<Boolean>>
}
