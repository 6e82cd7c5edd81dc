/*
 * Adds listener registration to ControllerMvc. The listeners are typed by the nested Listener
 * interface, which declares no methods.
 */
package com.draledex.module_presentation_base.controllers

import com.draledex.module_presentation_base.viewMvc.ViewMvc

/**
 * Controller that reports its events to registered listeners.
 */
interface ObservableControllerMvc<ViewMvcType : ViewMvc, ListenerType : ObservableControllerMvc.Listener> :
    ControllerMvc<ViewMvcType> {

    fun registerListener(listener: ListenerType)
    fun unregisterListener(listener: ListenerType)

    interface Listener
}
