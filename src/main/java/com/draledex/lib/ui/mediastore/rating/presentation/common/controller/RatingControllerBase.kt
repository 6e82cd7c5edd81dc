/*
 * Provides a lifecycle skeleton shared by rating controllers. Subclasses supply the view and a
 * CircleProgressDialog. Start and resume register observers, and stop and destroy unregister them.
 * The listener stored by setListener receives close requests from closeRatingDialog. Protected
 * helpers show the dialog with a message, fade it out, or play success and failure animations. The
 * connectivity check and the context property both reach the Android Context through the view's
 * root view.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.controller

import android.content.Context
import android.os.Bundle

import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.viewMvc.ViewMvc

abstract class RatingControllerBase<ViewType : ViewMvc, ListenerType: RatingController.Listener>(

) : RatingController<ViewType, ListenerType> {

    /**
     * May return null before the view exists, but onStart throws in that case.
     */
    abstract fun getViewMvc() : ViewMvc?
    protected abstract fun getMProgressDialog(): CircleProgressDialog
    /**
     * Stays null until setListener is called, and closeRatingDialog does nothing while it is null.
     */
    protected var mListener : ListenerType? = null


    /**************************************************************************
     *
     * Lifecycle
     *
     **************************************************************************/
    override fun onStart() {
        if(getViewMvc() == null) {
            throw RuntimeException("${TAG(this)} - onStart() : ERROR - ViewMvc must NOT be NULL")
        }
        registerToObservers()
    }
    override fun onResume() {
        // Runs again right after onStart in a normal start, so registerToObservers must tolerate
        // two calls in a row.
        registerToObservers()
    }

    override fun onStop() {
        unregisterFromObservers()
    }

    override fun onDestroy() {
        // Follows onStop, so unregisterFromObservers must cope with being called twice.
        unregisterFromObservers()
    }

    override fun onSaveInstanceState(bundle: Bundle) {

    }

    override fun onRestoreInstanceState(bundle: Bundle) {
    }

    override fun setListener(listener: ListenerType?) {
        mListener = listener
    }

    /**************************************************************************
     *
     * Close DialogRating
     *
     **************************************************************************/
    override fun closeRatingDialog() {

        mListener?.onCloseDialogRequested()
    }


    /**************************************************************************
     *
     * ProgressDialog
     *
     **************************************************************************/
    protected fun showProgressBar(message: String) {
        // While the dialog is already visible, a second call keeps the old message instead of
        // replacing it.
        if(getMProgressDialog().isShowing.not()) {
            getMProgressDialog().setMessage(message)
            getMProgressDialog().show()
        }
    }

    protected fun hideProgressDialog() {
        // Fades out only a visible dialog, so calling this twice has no further effect.
        if(getMProgressDialog().isShowing){
            getMProgressDialog().closeWithAlpha()
        }
    }

    protected fun showSuccessAnimationAndClose() {
        getMProgressDialog().showSuccessAnimationAsync()
    }

    protected fun showFailedAnimationAndShowErrorDialog() {
        getMProgressDialog().showFailedAnimationAsync()
    }

    /***************************************************************************
     *
     * Connectivity & context helpers
     *
     ***************************************************************************/
    protected fun isConnectedToInternet() : Boolean{
        val context : Context? = getViewMvc()?.getRootView()?.context
        // Returns false instead of throwing when there is no view or no context.
        return if (context != null) ConnectivityHelper.isConnectedToNetwork(context) else false
    }

    protected val context : Context get() {
        // Unlike isConnectedToInternet, this throws a NullPointerException if getViewMvc returns
        // null.
        return getViewMvc()!!.getRootView().context
    }

}
