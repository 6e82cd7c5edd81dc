/*
 * Presents the comment page. It builds the comment view with its title, its hint and a neutral
 * face, then listens to it. Each text change is written into the rating held by the bound LiveData
 * and then passed on to this presenter's own listeners. When the page is attached with a
 * CommentDynamicStrategy, the face is set from it; any other payload leaves the face unchanged.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.CommentDynamicStrategy
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.CommentPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.comment.CommentRatingPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

/**
 * The comment page. Its face follows the CommentDynamicStrategy handed over when the page is
 * attached; the text goes into the bound rating.
 */
class CommentPageViewPresenter(
    private val mColoredBackground: Boolean
) : BaseObservable<CommentPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<RatingModule>>, CommentPageEvents>, CommentPageEvents {

    private var mViewMvc: CommentRatingPageViewMvc? = null
    private var mLiveData: MutableLiveData<Data<RatingModule>>? = null

    override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): CommentRatingPageViewMvc {
        // A second call stops listening to the earlier view but does not destroy it.
        mViewMvc?.unregisterListener(this)
        val mvc = CommentRatingPageViewMvc(layoutInflater, container, mColoredBackground)
        mvc.setTitle(layoutInflater.context.getString(R.string.page_rating_comment_title))
        mvc.setHint(layoutInflater.context.getString(R.string.page_rating_comment_hint))
        mvc.setFace(CommentDynamicStrategy.ViewFaceType.VFT_NEUTRAL_FACE)
        mvc.registerListener(this)
        mViewMvc = mvc
        return mvc
    }

    override fun bindData(data: MutableLiveData<Data<RatingModule>>) {
        mLiveData = data
        // The LiveData is kept even when it holds no rating yet; in that case the text shown is
        // left as it is.
        val rating = data.value?.data ?: return
        mViewMvc?.setComment(rating.mComment)
    }

    override fun onAttached(dataObject: Any?) {
        if (dataObject is CommentDynamicStrategy) {
            mViewMvc?.setFace(dataObject.get())
        }
    }

    override fun onDetached() {
    }

    override fun destroy() {
        mViewMvc?.unregisterListener(this)
        mViewMvc = null
        mLiveData = null
    }

    override fun onCommentTextChanged(comment: String) {
        // The rating is changed in place without setting a new LiveData value, so LiveData
        // observers are not notified. With no bound rating the text is dropped, but listeners
        // still hear of it.
        mLiveData?.value?.data?.mComment = comment
        getListeners().forEach { it.onCommentTextChanged(comment) }
    }
}
