package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration

import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc

/**
 * The time-spent page. Durations are in minutes.
 */
interface DurationPageViewMvc : PageViewMvc<DurationPageEvents> {
    val duration: Int

    /**
     * With notify false, the listeners are not told of the new value.
     */
    fun setDuration(duration: Int, notify: Boolean)
}
