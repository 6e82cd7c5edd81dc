/*
 * Declares the internal rules view: registered listeners hear when the user taps accept, and the
 * view saves and restores its state through a Bundle.
 */
package com.draledex.lib.ui.internalRules.presentation

import android.os.Bundle
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface InternalRulesViewMvc : ObservableViewMvc<InternalRulesViewMvc.Listener> {

    fun onSaveInstanceState(outState: Bundle)

    fun onRestoreInstanceState(savedInstanceState: Bundle)

    interface Listener {
        fun onClickOnAccept()
    }
}
