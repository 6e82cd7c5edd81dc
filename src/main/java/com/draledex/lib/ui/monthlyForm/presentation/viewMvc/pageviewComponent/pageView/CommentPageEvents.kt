/*
 * Callback through which the comment page reports the edited comment text.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

interface CommentPageEvents : MonthlyFormPageEvents {
    fun onCommentChanged(comment: String)
}
