/*
 * Event sent by the comment page when its text changes.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

interface CommentPageEvents : RatingPageEvents {
    fun onCommentTextChanged(comment: String)
}
