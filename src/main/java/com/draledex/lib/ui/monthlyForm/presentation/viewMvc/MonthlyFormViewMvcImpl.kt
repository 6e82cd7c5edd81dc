/*
 * Adapts a BaseMonthlyFormPageViewComponent to the MonthlyFormViewMvc contract. Data binding,
 * lifecycle, back press and state-saving calls go straight to the component. The class also
 * listens to the component and passes its send and terminate events on to every registered
 * listener. This relay works only between registerToObservables and unregisterFromObservables.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.BaseMonthlyFormPageViewComponent
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

internal class MonthlyFormViewMvcImpl(
        private val pageViewComponent: BaseMonthlyFormPageViewComponent
) : BaseObservableViewMvc<MonthlyFormViewMvc.Listener>(),
        MonthlyFormViewMvc,
        BaseMonthlyFormPageViewComponent.Listener {

    /**
     * Uses the component's root view as this view's root instead of building a separate one.
     */
    init {
        rootView = pageViewComponent.rootView
    }

    override fun bindData(data: MutableLiveData<Data<UserMonthlyForm>>) {
        pageViewComponent.bindData(data)
    }

    override fun initialize() {
        pageViewComponent.initialize()
    }

    override fun release() {
        pageViewComponent.release()
    }

    override fun destroy() {
        pageViewComponent.destroy()
    }

    override fun onFormSentSuccessfully() {
        pageViewComponent.onFormSentSuccessfully()
    }

    override fun onBackPressed() = pageViewComponent.onBackPressed(false)

    override fun onSaveInstanceState(bundle: Bundle) = pageViewComponent.onSaveInstanceState(bundle)

    override fun onRestoreInstanceState(bundle: Bundle) = pageViewComponent.onRestoreInstanceState(bundle)

    /**
     * The base registration runs first, then the component gets this object as its listener, so
     * component events start reaching listeners from here on.
     */
    override fun registerToObservables() {
        super.registerToObservables()
        pageViewComponent.registerListener(this)
    }

    /**
     * Dropping the component listener here stops any later component clicks from reaching
     * listeners.
     */
    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        pageViewComponent.unregisterListener(this)
    }

    override fun onSendFormClicked() {
        listeners.forEach {
            it.onSendFormClicked()
        }
    }

    /**
     * The component's terminate click reaches listeners under the name onFormTerminated.
     */
    override fun onTerminateClicked() {
        listeners.forEach {
            it.onFormTerminated()
        }
    }
}
