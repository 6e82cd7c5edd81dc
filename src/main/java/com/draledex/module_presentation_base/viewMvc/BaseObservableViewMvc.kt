package com.draledex.module_presentation_base.viewMvc

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservableViewMvc<ListenerType> : BaseViewMvc(), ObservableViewMvc<ListenerType> {

    /**
     * Concurrent backing set, so listeners can be added or removed while another thread iterates
     * over it.
     */
    private val mListeners = Collections.newSetFromMap(ConcurrentHashMap<ListenerType, Boolean>(1))

    override fun registerListener(listener: ListenerType) {
        // Subscribes only when the first listener arrives; a repeated listener is ignored by the
        // set.
        if (mListeners.size == 0) {
            registerToObservables()
        }
        mListeners.add(listener)
    }

    override fun unregisterListener(listener: ListenerType) {
        mListeners.remove(listener)
        // Also runs when removing a listener from an already empty set.
        if (mListeners.size == 0) {
            unregisterFromObservables()
        }
    }

    /**
     * Does not call unregisterFromObservables.
     */
    fun clearListeners() {
        mListeners.clear()
    }

    open fun registerToObservables() {
        // To be implemented by the subclass
    }

    open fun unregisterFromObservables() {
        // To be implemented by the subclass
    }

    /***
     * Helper method for subclasses. Used to retrieve a set of currently registered listeners
     *
     * @return read only set of currently registered listeners
     */
    val listeners: Set<ListenerType>
        get() = Collections.unmodifiableSet(mListeners)
}
