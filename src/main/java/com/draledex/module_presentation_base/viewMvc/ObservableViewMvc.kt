package com.draledex.module_presentation_base.viewMvc

/**
 * A ViewMvc that reports the user's actions to its registered listeners.
 */
interface ObservableViewMvc<ListenerType> : ViewMvc {
    fun registerListener(listener: ListenerType)
    fun unregisterListener(listener: ListenerType)
}
