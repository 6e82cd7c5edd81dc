/*
 * Declares the screen logic of a rating dialog. The host forwards its lifecycle and state-saving
 * callbacks, binds the view and the view lifecycle owner, and sets a listener that is asked to
 * close the dialog.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.controller

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner

import com.draledex.module_presentation_base.viewMvc.ViewMvc

/**
 * Screen logic of a rating dialog, driven by the hosting fragment's lifecycle.
 */
interface RatingController<ViewType : ViewMvc, ListenerType : RatingController.Listener> {

    interface Listener {
        fun onCloseDialogRequested()
    }

    fun onStart()
    fun onResume()
    fun onStop()
    fun onDestroy()

    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)

    fun setListener(listener: ListenerType?)

    fun closeRatingDialog()

    fun registerToObservers()
    fun unregisterFromObservers()

    fun bindViewMvc(viewMvc: ViewType)
    fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner)

    fun onBackPressed(): Boolean
}
