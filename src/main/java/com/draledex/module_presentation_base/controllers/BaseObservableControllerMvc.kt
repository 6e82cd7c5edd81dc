/*
 * A controller that keeps a set of listeners and subscribes to its observables only while it has
 * at least one listener.
 */
package com.draledex.module_presentation_base.controllers

import com.draledex.module_presentation_base.viewMvc.ViewMvc
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Observable controller with listeners for the events it emits;
 * registering to observables should be implemented by descendants
 */
abstract class BaseObservableControllerMvc<ViewMvcType: ViewMvc, ListenerType: ObservableControllerMvc.Listener>
    : BaseControllerMvc<ViewMvcType>(), ObservableControllerMvc<ViewMvcType, ListenerType> {

    /**
     * A set backed by ConcurrentHashMap lets listeners be added or removed while another thread
     * iterates over them.
     */
    private val mListeners: MutableSet<ListenerType> = Collections.newSetFromMap(
        ConcurrentHashMap(1)
    )

    open fun registerToObservables() {}
    open fun unregisterFromObservables() {}

    protected val listeners: Set<ListenerType>
        get() = Collections.unmodifiableSet(mListeners)

    override fun registerListener(listener: ListenerType) {
        if (mListeners.size == 0) {
            registerToObservables()
        }
        mListeners.add(listener)
    }

    override fun unregisterListener(listener: ListenerType) {
        mListeners.remove(listener)
        // Runs whenever the set ends up empty, even if the listener was not in it.
        if (mListeners.size == 0) {
            unregisterFromObservables()
        }
    }

    fun clearListeners() {
        // Empties the set without calling unregisterFromObservables.
        mListeners.clear()
    }
}
