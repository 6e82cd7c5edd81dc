package com.draledex.module_features_base.observables

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Base class for Observable objects, this class has common functions that can be reused
 */
abstract class BaseObservable<ListenerType> : Observable<ListenerType> {
    // Set containing the mListeners, this Set is Concurrent, i.e., it can be accessed asynchronously
    // This is a safe way to acess it asynchronously
    private val mListeners = Collections
        .newSetFromMap<ListenerType>(ConcurrentHashMap(1))

    /**
     * Get an unmodifiable view of the list of mListeners for safe access
     * @return An unmodifiable view of the list of mListeners
     */
    override fun getListeners(): Set<ListenerType> = Collections.unmodifiableSet(mListeners)

    /**
     * Called when the first listener is registered; does nothing by default.
     * Subclasses can override it to register to the observables they observe
     */
    open fun registerToObservables() {

    }

    /**
     * Called when the last listener is removed; does nothing by default.
     * Subclasses can override it to unregister from the observables they observe
     */
    open fun unregisterFromObservables(){

    }


    /**
     * Implementation of {@link Observable#registerListener(ListenerType listener)}
     * if there are no listeners yet, it first registers to all the other observables that it will
     * observe, then it adds the client object to the listener list
     *
     * @param listener objects that will be registered as a listener
     */
    @Synchronized
    override fun registerListener(listener : ListenerType) {
        /**
         * if the size of mListeners is 0, it means that there a no more listeners and it means that
         * this observable will be registered in the other observables
         */
        if(mListeners.size == 0){
            // Runs before the listener is added, so listeners is still empty while an override
            // executes.
            registerToObservables()
        }
        /**
         * Attempt to add the object to the list of mListeners
         */
        mListeners.add(listener)
    }


    @Synchronized
    override fun unregisterListener(listener : ListenerType) {
        // Removing an absent listener changes nothing, but the empty check below still runs, so
        // unregisterFromObservables can be called again; overrides must tolerate repeated calls.
        mListeners.remove(listener)
        /**
         * If there are no more listeners, it means that there is no reason that this observable must
         * be observing the other obsevables anymore so it unregisters from all observables
         */
        if(mListeners.size == 0){
            unregisterFromObservables()
        }
    }

    /**
     * function that clear all the listeners and unregister from the other observables
     */
    @Synchronized
    fun clearListeners(){
        // Clears first, so listeners is empty when unregisterFromObservables runs.
        mListeners.clear()
        // Runs unconditionally, even when no listeners were registered.
        unregisterFromObservables()
    }

}
