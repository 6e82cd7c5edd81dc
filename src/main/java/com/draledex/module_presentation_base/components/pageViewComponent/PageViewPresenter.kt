package com.draledex.module_presentation_base.components.pageViewComponent

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.module_features_base.observables.Observable

/**
 * Drives the view of one page: creates it, binds the data to it and follows its attachment to the
 * window.
 */
interface PageViewPresenter<DataType, ListenerType : PageEvents> : Observable<ListenerType> {

    fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<out PageEvents>

    fun bindData(data: DataType)

    /**
     * @param dataObject the object the adapter holds for this page type, if any
     */
    fun onAttached(dataObject: Any?)

    fun onDetached()

    fun destroy()

    fun clearListeners()
}
