/*
 * Answers the position queries of the rating pager from zero-based positions and the adapter's
 * item count.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter

import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManager
import com.draledex.module_presentation_base.livedata.Data

class RatingViewPagerAdapterImpl(
    layoutInflater: LayoutInflater,
    pageManager: PageViewManager<MutableLiveData<Data<RatingModule>>, RatingPageEvents>
) : RatingViewPagerAdapter(layoutInflater, pageManager) {
    override fun isFirstItem(position: Int) = position == 0
    /**
     * With four pages, only position 3 is last. With no pages, the count minus one is -1, so no
     * valid position is last.
     */
    override fun isLastItem(position: Int) = getItemCount() - 1 == position
    override fun hasPreviousItem(position: Int) = position > 0
}
