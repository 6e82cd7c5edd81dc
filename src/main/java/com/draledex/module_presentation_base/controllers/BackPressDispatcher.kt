/*
 * Interface through which BackPressedListener objects are registered and unregistered.
 */
package com.draledex.module_presentation_base.controllers

interface BackPressDispatcher {
    fun registerBackPressedListener(listener: BackPressedListener)
    fun unregisterBackPressedListener(listener: BackPressedListener)
}
