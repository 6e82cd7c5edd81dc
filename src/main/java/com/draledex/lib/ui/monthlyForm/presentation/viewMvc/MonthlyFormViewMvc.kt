/*
 * Defines the monthly form screen's view contract. The host binds form data as LiveData, drives
 * the view through initialize, release and destroy, and passes on back presses and state saving.
 * It hears send and terminate events through Listener.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.module_presentation_base.components.pageViewComponent.component.PageViewComponent
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface MonthlyFormViewMvc : ObservableViewMvc<MonthlyFormViewMvc.Listener>, PageViewComponent.Listener {
    fun bindData(data: MutableLiveData<Data<UserMonthlyForm>>)
    fun initialize()
    fun onBackPressed(): Boolean
    fun release()
    fun destroy()

    fun onFormSentSuccessfully()

    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)

    interface Listener {
        fun onSendFormClicked()
        fun onFormTerminated()
    }
}
