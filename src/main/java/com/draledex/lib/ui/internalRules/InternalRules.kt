package com.draledex.lib.ui.internalRules

/**
 * Asks the server whether the user must accept the internal rules, and shows them if so. Follows
 * the host activity's lifecycle.
 */
interface InternalRules {
    fun start()
    fun onResume()
    fun onPause()
    fun onDestroy()
}
