/*
 * Presenter for the closing comment page of the monthly form. It sets up a text view capped at
 * MAX_COMMENT_CHARACTERS, shows the bound comment, and writes each edit back into the UserComment
 * data before forwarding it to listeners. Both bindData and onCommentChanged cut the text to the
 * limit and switch between the size hint and the warning.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserComment
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.CommentPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.CommentMonthlyFormViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

class CommentPageViewPresenter : BaseObservable<CommentPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserComment>>, CommentPageEvents>, CommentPageEvents {

    private var context: Context? = null
    private var viewMvc: CommentMonthlyFormViewMvc? = null
    private var mLiveData: MutableLiveData<Data<UserComment>>? = null

    companion object {
        /**
         * This limit is applied both as the view's max length and as a cut in code, so longer text
         * from the data or from events is trimmed.
         */
        private const val MAX_COMMENT_CHARACTERS = 4000
    }

    override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<CommentPageEvents> {
        if (viewMvc != null) {
            viewMvc?.destroy()
            viewMvc = null
        }

        context = layoutInflater.context

        val mvc = CommentMonthlyFormViewMvc(layoutInflater, container)
        mvc.registerListener(this)
        mvc.setTitle("Questionnaire terminé")
        mvc.setSubtitle("Voulez-vous nous laisser un message particulier ?")
        mvc.setComment("")
        mvc.setSizeLimitText("4000 caractères max.")
        mvc.setCommentMaxLength(MAX_COMMENT_CHARACTERS)
        mvc.setCommentHint("Laissez-nous un message")
        mvc.setWarningMessage("Vous avez atteint la limite de 4000 caractères")
        mvc.showSizeLimitText(true)
        mvc.showWarningSizeLimit(false)

        viewMvc = mvc
        @Suppress("UNCHECKED_CAST")
        return viewMvc!! as PageViewMvc<CommentPageEvents>
    }

    override fun bindData(data: MutableLiveData<Data<UserComment>>) {
        mLiveData = data
        var text = data.value?.data?.comment?.text ?: ""
        if (text.length > MAX_COMMENT_CHARACTERS) {
            text = text.substring(0, MAX_COMMENT_CHARACTERS)
        }

        // The warning shows once the limit is reached, not only when it is passed. A
        // 4000-character text shows the warning, while 3999 characters show the size hint instead.
        val isMaxLengthExceeded = text.length >= MAX_COMMENT_CHARACTERS

        viewMvc?.showWarningSizeLimit(isMaxLengthExceeded)
        viewMvc?.showSizeLimitText(!isMaxLengthExceeded)
        viewMvc?.setComment(text)
    }

    override fun destroy() {
        viewMvc?.unregisterListener(this)
        viewMvc?.destroy()
        viewMvc = null
        context = null
    }

    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    override fun onCommentChanged(text: String) {
        var newComment = text
        if (text.length > MAX_COMMENT_CHARACTERS) {
            newComment = text.substring(0, MAX_COMMENT_CHARACTERS)
            // Only an over-long edit is written back to the view, e.g. 4005 characters become the
            // first 4000. Shorter edits leave the view as it is.
            viewMvc?.setComment(newComment)
        }

        // This check measures the untrimmed text, which gives the same result as the trimmed text
        // because trimming stops exactly at the limit.
        val isMaxLengthExceeded = text.length >= MAX_COMMENT_CHARACTERS

        viewMvc?.showWarningSizeLimit(isMaxLengthExceeded)
        viewMvc?.showSizeLimitText(!isMaxLengthExceeded)

        // The trimmed comment is stored in the data in place and then forwarded, so neither the
        // stored nor the forwarded text exceeds the limit.
        mLiveData?.value?.data?.comment?.text = newComment

        for (listener in listeners) {
            listener.onCommentChanged(newComment)
        }
    }
}
