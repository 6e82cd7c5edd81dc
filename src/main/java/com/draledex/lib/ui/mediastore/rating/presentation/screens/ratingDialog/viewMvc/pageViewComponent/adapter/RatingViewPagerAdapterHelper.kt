package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter

/**
 * Position queries over the rating pages; positions count from zero.
 */
interface RatingViewPagerAdapterHelper {
    fun getItemCount(): Int
    fun isFirstItem(position: Int): Boolean
    fun isLastItem(position: Int): Boolean
    fun hasPreviousItem(position: Int): Boolean
}
