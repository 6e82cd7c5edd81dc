@file:JvmName("ReportConnectionRepositoryKt")

package com.draledex.lib.utils.reportConnection

import java.util.Observable
import java.util.Observer

/**
 * Registers the observer only when one is given, so a null callback is skipped.
 */
internal fun Observable.addObserverSafely(callback: Observer?) {
    if (callback != null) {
        addObserver(callback)
    }
}
