/*
 * Leaves layout and icons to BaseRatingPageViewMvc and the concrete subclass. It only maps the
 * base class's notifyListeners(index) onto onRatingSatisfactionSelected, called on every
 * registered listener.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.SatisfactionPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.BaseRatingPageViewMvc

/**
 * The satisfaction page: a chosen level goes to the listeners as onRatingSatisfactionSelected.
 */
abstract class SatisfactionRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : BaseRatingPageViewMvc<SatisfactionPageEvents>(inflater, container, resourceIdList) {

    override fun notifyListeners(index: Int) {
        // Each listener gets the index exactly as given; no range check is made here.
        for (listener in listeners) {
            listener.onRatingSatisfactionSelected(index)
        }
    }
}
