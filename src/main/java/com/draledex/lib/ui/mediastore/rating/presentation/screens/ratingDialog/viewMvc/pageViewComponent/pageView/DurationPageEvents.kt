/*
 * Event sent by the duration page with the chosen time as hours and minutes.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

interface DurationPageEvents : RatingPageEvents {
    fun onDurationValueChanged(hours: Int, minutes: Int)
}
