/*
 * Leaves layout and icons to BaseRatingPageViewMvc and the concrete subclass. It only maps the
 * base class's notifyListeners(index) onto onRatingDifficultySelected, called on every registered
 * listener.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DifficultyPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.BaseRatingPageViewMvc

/**
 * The difficulty page: a chosen level goes to the listeners as onRatingDifficultySelected.
 */
abstract class DifficultyRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : BaseRatingPageViewMvc<DifficultyPageEvents>(inflater, container, resourceIdList) {

    override fun notifyListeners(index: Int) {
        // Each listener gets the index exactly as given; no range check is made here.
        for (listener in listeners) {
            listener.onRatingDifficultySelected(index)
        }
    }
}
