/*
 * Wraps a RatingPageViewComponent as the dialog's view. The component's root view becomes this
 * view's root, and data binding, lifecycle steps, back press and saved state are passed straight
 * to the component. The component's scroll and terminate events are sent on to every registered
 * listener. The component is listened to only between registerToObservables and
 * unregisterFromObservables, so events outside that window reach no one.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.RatingPageViewComponent
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

/**
 * Shows the page component's root view and forwards its events to this view's listeners; the
 * component's terminate click becomes onDoneButtonClick.
 */
class RatingViewMvcImpl(
    private val pageViewComponent: RatingPageViewComponent
) : BaseObservableViewMvc<RatingViewMvc.Listener>(),
    RatingViewMvc,
    RatingPageViewComponent.RatingListener {

    init {
        setRootView(pageViewComponent.rootView)
    }

    override fun bindData(data: MutableLiveData<Data<RatingModule>>) {
        pageViewComponent.bindData(data)
    }

    override fun initialize() {
        pageViewComponent.initialize()
    }

    override fun release() {
        pageViewComponent.release()
    }

    override fun destroy() {
        pageViewComponent.destroy()
    }

    /**
     * The component is always called with false here.
     */
    override fun onBackPressed(): Boolean = pageViewComponent.onBackPressed(false)

    override fun onSaveInstanceState(bundle: Bundle) = pageViewComponent.onSaveInstanceState(bundle)

    override fun onRestoreInstanceState(bundle: Bundle) = pageViewComponent.onRestoreInstanceState(bundle)

    /**
     * Calls super first, then subscribes this view to the component's events;
     * unregisterFromObservables does the same in the same order.
     */
    override fun registerToObservables() {
        super.registerToObservables()
        pageViewComponent.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        pageViewComponent.unregisterListener(this)
    }

    override fun onSatisfactionScrolled() {
        listeners.forEach { it.onSatisfactionScrolled() }
    }

    override fun onDifficultyScrolled() {
        listeners.forEach { it.onDifficultyScrolled() }
    }

    override fun onDurationScrolled() {
        listeners.forEach { it.onDurationScrolled() }
    }

    override fun onCommentScrolled() {
        listeners.forEach { it.onCommentScrolled() }
    }

    /**
     * The component's terminate click is the only source of onDoneButtonClick here. This class
     * never sends onCancelButtonClick.
     */
    override fun onTerminateClicked() {
        listeners.forEach { it.onDoneButtonClick() }
    }
}
