/*
 * Bridges the rules view and its observers. It holds the view bound to it and forwards saved and
 * restored state to it. It subscribes to the view's accept taps only from onStart to onStop, and
 * relays each tap to every registered controller listener.
 */
package com.draledex.lib.ui.internalRules.presentation

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.draledex.module_presentation_base.controllers.BaseObservableControllerMvc
import com.draledex.module_presentation_base.controllers.ObservableControllerMvc

/**
 * Listens to the rules view while started and tells its own listeners when the user accepts.
 */
class InternalRulesController :
    BaseObservableControllerMvc<InternalRulesViewMvc, InternalRulesController.Listener>(),
    InternalRulesViewMvc.Listener {

    private var mViewMvc: InternalRulesViewMvc? = null

    override fun bindViewMvc(viewMvc: InternalRulesViewMvc) {
        mViewMvc = viewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {}

    override fun onStart() {
        // bindViewMvc must run before this, or no subscription is made.
        mViewMvc?.registerListener(this)
    }

    override fun onResume() {}

    override fun onStop() {
        mViewMvc?.unregisterListener(this)
    }

    override fun onDestroy() {
        // After this, start, save and restore calls do nothing until a view is bound again.
        mViewMvc = null
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        mViewMvc?.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        mViewMvc?.onRestoreInstanceState(bundle)
    }

    /**
     * Returning false leaves the back press unhandled by this controller.
     */
    override fun onBackPressed(): Boolean = false

    override fun onClickOnAccept() {
        listeners.forEach { it.onInternalRulesAccepted() }
    }

    interface Listener : ObservableControllerMvc.Listener {
        fun onInternalRulesAccepted()
    }
}
