/*
 * Backs the free-text comment page of the monthly form, which has title and subtitle labels, one
 * comment EditText, a size-limit label and a warning label, each set by the caller. A single
 * TextWatcher made in init switches the field to italic while it is empty. After every edit it
 * sends the full text to listeners as onCommentChanged. The watcher is attached only between
 * registerToObservables and unregisterFromObservables, so text set outside that window, for
 * instance through setComment, raises no event.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.CommentPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.extensions.hideKeyboard
import com.draledex.module_presentation_base.extensions.runOnUiThread
import com.draledex.module_presentation_base.extensions.visibleOrInvisible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class CommentMonthlyFormViewMvc(inflater: LayoutInflater, container: ViewGroup?) :
	BaseObservableViewMvc<CommentPageEvents>(), PageViewMvc<CommentPageEvents> {

	private val containerView by lazy { rootView }
	/**
	 * Kept in a field so that the same instance can be added and later removed.
	 */
	private val textWatcher: TextWatcher

	init {
		rootView = inflater.inflate(R.layout.monthlyform_comments, container, false)
		textWatcher = object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			// The text is italic while the field is empty and upright once any character is typed.
			// A null sequence leaves the style as it is.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				if (s != null) {
					if (s.isEmpty())
						containerView.findViewById<EditText>(R.id.mf_comment_editText).setTypeface(null, Typeface.ITALIC)
					else
						containerView.findViewById<EditText>(R.id.mf_comment_editText).setTypeface(null, Typeface.NORMAL)
				}
			}

			// Sends the whole current text, not just the changed range, so listeners always see
			// the complete comment.
			override fun afterTextChanged(s: Editable?) {
				if (s != null) {
					for (action in listeners) {
						action.onCommentChanged(s.toString())
					}
				}
			}

		}
	}

	fun setTitle(title: String) {
		containerView.findViewById<TextView>(R.id.mf_comment_title_tv).text = title
	}

	fun setSubtitle(subtitle: String) {
		containerView.findViewById<TextView>(R.id.mf_comment_coaching_title_tv).text = subtitle
	}

	fun setComment(comment: String) {
		containerView.findViewById<EditText>(R.id.mf_comment_editText).setText(comment)
	}


	/**
	 * Appends a LengthFilter to the filters already present instead of replacing them, so all of
	 * them apply. For example, after setCommentMaxLength(500) and then setCommentMaxLength(300),
	 * input stops at 300 characters.
	 */
	fun setCommentMaxLength(maxLength: Int) {
		val editText = containerView.findViewById<EditText>(R.id.mf_comment_editText)
		editText.filters += InputFilter.LengthFilter(maxLength)
	}

	fun setCommentHint(text: String) {
		containerView.findViewById<EditText>(R.id.mf_comment_editText).hint = text
	}

	fun showWarningSizeLimit(show: Boolean) {
		containerView.findViewById<TextView>(R.id.mf_comment_warning_message_tv).visibleOrInvisible(show, true)
	}

	fun setWarningMessage(message: String) {
		containerView.findViewById<TextView>(R.id.mf_comment_warning_message_tv).text = message
	}

	fun setSizeLimitText(text: String) {
		containerView.findViewById<TextView>(R.id.mf_comment_size_limit_tv).text = text

	}

	fun showSizeLimitText(show: Boolean) {
		containerView.findViewById<TextView>(R.id.mf_comment_size_limit_tv).visibleOrInvisible(show, true)
	}

	fun release() {
		closeKeyboard()
	}

	/**
	 * Hides the keyboard only when the comment field holds focus, and makes the hide call through
	 * runOnUiThread.
	 */
	private fun closeKeyboard() {
		if (containerView.findViewById<EditText>(R.id.mf_comment_editText).hasFocus()) {
			runOnUiThread {
				containerView.findViewById<EditText>(R.id.mf_comment_editText).hideKeyboard()
			}
		}
	}

	override fun registerToObservables() {
		super.registerToObservables()
		containerView.findViewById<EditText>(R.id.mf_comment_editText).addTextChangedListener(textWatcher)
	}

	override fun unregisterFromObservables() {
		super.unregisterFromObservables()
		containerView.findViewById<EditText>(R.id.mf_comment_editText).removeTextChangedListener(textWatcher)
	}

	fun initialize() {

	}

	fun destroy() {

	}

}
