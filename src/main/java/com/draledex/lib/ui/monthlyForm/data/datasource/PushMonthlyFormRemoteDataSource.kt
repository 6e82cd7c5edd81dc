/*
 * Declares the contract for sending a filled monthly form to the server, emitting one PushedData
 * that describes the outcome.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

import com.draledex.lib.ui.monthlyForm.data.PushedData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm

import io.reactivex.Single

internal interface PushMonthlyFormRemoteDataSource {

    fun pushUserForm(monthlyForm: MonthlyForm): Single<PushedData>
}
