/*
 * Declares the dialog events a host receives besides the close request: scrolling on each of the
 * four pages, the done and cancel clicks, and each field being edited, with its RatingEventStatus.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingController

/**
 * Events of the rating dialog, reported to its host for analytics.
 */
interface DialogControllerRatingEvents : RatingController.Listener {
    fun onSatisfactionScrolled()
    fun onDifficultyScrolled()
    fun onDurationScrolled()
    fun onCommentScrolled()

    fun onDoneButtonClick()
    fun onCancelButtonClick()

    fun onCommentEdited(status: RatingEventStatus)
    fun onSatisfactionEdited(status: RatingEventStatus)
    fun onDifficultyEdited(status: RatingEventStatus)
    fun onDurationEdited(status: RatingEventStatus)
}
