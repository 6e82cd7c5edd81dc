package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

interface SatisfactionPageEvents : RatingPageEvents {
    /**
     * index 0 to 3, the least to the most satisfied.
     */
    fun onRatingSatisfactionSelected(index: Int)
}
