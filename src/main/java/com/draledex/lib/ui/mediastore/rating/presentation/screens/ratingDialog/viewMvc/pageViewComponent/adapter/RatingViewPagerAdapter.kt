package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter

import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManager
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter
import com.draledex.module_presentation_base.livedata.Data

/**
 * The pager adapter of the rating pages, with the position queries of
 * RatingViewPagerAdapterHelper.
 */
abstract class RatingViewPagerAdapter(
    layoutInflater: LayoutInflater,
    pageManager: PageViewManager<MutableLiveData<Data<RatingModule>>, RatingPageEvents>
) : ViewPagerAdapter<MutableLiveData<Data<RatingModule>>, RatingPageEvents>(layoutInflater, pageManager),
    RatingViewPagerAdapterHelper
