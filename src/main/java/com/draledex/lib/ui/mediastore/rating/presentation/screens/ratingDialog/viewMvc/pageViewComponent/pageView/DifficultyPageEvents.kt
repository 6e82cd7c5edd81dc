package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

interface DifficultyPageEvents : RatingPageEvents {
    /**
     * index 0 to 3, the hardest to the easiest.
     */
    fun onRatingDifficultySelected(index: Int)
}
