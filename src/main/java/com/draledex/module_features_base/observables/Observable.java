package com.draledex.module_features_base.observables;

import java.util.Set;

/**
 * An object that reports its events to registered listeners.
 * Declared in Java so that Kotlin callers can use both listeners and getListeners().
 */
public interface Observable<ListenerType> {
    void registerListener(ListenerType listener);

    void unregisterListener(ListenerType listener);

    /**
     * @return a read-only view of the registered listeners
     */
    Set<ListenerType> getListeners();
}
