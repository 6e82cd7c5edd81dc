/*
 * Inflates the comment page and keeps its layout, title, face image and text field. A single
 * TextWatcher reports the full text to every listener after each edit. It is attached in
 * registerToObservables and detached in unregisterFromObservables, in both cases after the base
 * class call. setComment detaches it around its own write, so text set by the program is not
 * reported. setFace swaps the face image and, only when the background is coloured, the layout
 * colour that matches the face.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.comment

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.CommentDynamicStrategy.ViewFaceType
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.CommentPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

/**
 * The comment page: a face matching the ratings given, and a free text sent to the listeners on
 * every edit.
 */
class CommentRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val mColoredBackground: Boolean
) : BaseObservableViewMvc<CommentPageEvents>(), PageViewMvc<CommentPageEvents> {

    private val mLayout: ViewGroup
    private val mTitleTextView: TextView
    private val mFaceImageView: ImageView
    private val mCommentEditText: EditText

    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable is reported as an empty string, so listeners always get non-null
            // text.
            val text = s?.toString() ?: ""
            for (listener in listeners) {
                listener.onCommentTextChanged(text)
            }
        }
    }

    init {
        // The root is inflated without being attached to the container; the view returned is what
        // setRootView keeps and what findViewById searches.
        setRootView(inflater.inflate(R.layout.rating_comment_pageview, container, false))
        mLayout = findViewById(R.id.rating_comment_layout)
        mTitleTextView = findViewById(R.id.rating_comment_title_textview)
        mFaceImageView = findViewById(R.id.rating_comment_face_image)
        mCommentEditText = findViewById(R.id.rating_comment_edittext)
    }

    fun setTitle(title: String) {
        mTitleTextView.text = title
    }

    fun setHint(hint: String) {
        mCommentEditText.hint = hint
    }

    /**
     * Sets the text without telling the listeners.
     */
    fun setComment(comment: String) {
        // Skips text that is already there, so the field is not rewritten with the value it holds.
        if (mCommentEditText.text.toString() == comment) return
        mCommentEditText.removeTextChangedListener(mTextWatcher)
        mCommentEditText.setText(comment)
        // The watcher is re-attached only when someone is listening. With no listeners it stays
        // off until registerToObservables adds it.
        if (listeners.isNotEmpty()) mCommentEditText.addTextChangedListener(mTextWatcher)
    }

    fun setFace(faceType: ViewFaceType) {
        // Each face maps to a drawable and a background colour; for example, VFT_SAD_FACE gives
        // the sad-face icon and the sad-face background colour.
        val (imageId, colorId) = when (faceType) {
            ViewFaceType.VFT_HAPPY_FACE -> Pair(R.drawable.ic_rating_comment_happy_face, R.color.viewpager_color_comment_background_happy_face)
            ViewFaceType.VFT_NEUTRAL_FACE -> Pair(R.drawable.ic_rating_comment_neutral_face, R.color.viewpager_color_comment_background_neutral_face)
            ViewFaceType.VFT_SAD_FACE -> Pair(R.drawable.ic_rating_comment_sad_face, R.color.viewpager_color_comment_background_sad_face)
        }
        mFaceImageView.setImageResource(imageId)
        // Without a coloured background only the image changes, and the layout keeps its current
        // colour.
        if (mColoredBackground) {
            mLayout.setBackgroundColor(ContextCompat.getColor(context, colorId))
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        mCommentEditText.addTextChangedListener(mTextWatcher)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mCommentEditText.removeTextChangedListener(mTextWatcher)
    }
}
