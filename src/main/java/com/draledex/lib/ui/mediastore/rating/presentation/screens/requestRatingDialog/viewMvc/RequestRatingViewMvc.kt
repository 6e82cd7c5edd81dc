/*
 * Builds the view for a rating request dialog from a layout, fills in its texts and passes button
 * clicks on to registered listeners. The constructor inflates the layout, sets it as the root,
 * looks up every child view and then runs initView once. The dialog text shows one of two middle
 * layouts, chosen by whether moduleRate is empty. The click handlers read the base class's
 * listeners at click time, so listeners registered after construction are still notified.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewMvc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class RequestRatingViewMvc(inflater: LayoutInflater, parent: ViewGroup?, moduleRate: String) :
	BaseObservableViewMvc<RequestRatingViewMvc.Listener>() {

	interface Listener {
		fun onOkClicked()
		fun onCancelClicked()
	}

	private val mMiddleLayout: RelativeLayout
	private val mMiddleLayoutNoRating: RelativeLayout
	private val mDialogTopNoRatingTextView: TextView
	private val mDialogBottomNoRatingTextView: TextView
	private val mPositiveButton: Button
	private val mNegativeButton: Button
	private val mTitleTextView: TextView
	private val mSubTitleTextView: TextView
	private val mTopDialogTextView: TextView
	private val mMiddleDialogTextView: TextView
	private val mBottomDialogTextView: TextView
	private val mImageView: ImageView


	init {
		// With attachToRoot false, the parent only supplies layout params; the inflated view is
		// not added to it.
		val view = inflater.inflate(R.layout.rating_bottom_dialog_request, parent, false)
		setRootView(view)

		mMiddleLayout = findViewById(R.id.rating_bottom_dialog_middle_rl)
		mMiddleLayoutNoRating = findViewById(R.id.rating_bottom_dialog_middle_no_rating_rl)
		mDialogTopNoRatingTextView =
			findViewById(R.id.rating_bottom_dialog_top_text_no_rating_tv)
		mDialogBottomNoRatingTextView =
			findViewById(R.id.rating_bottom_dialog_bottom_text_no_rating_tv)
		mPositiveButton = findViewById(R.id.rating_bottom_dialog_bottom_positive_button)
		mNegativeButton = findViewById(R.id.rating_bottom_dialog_bottom_negative_button)
		mTitleTextView = findViewById(R.id.rating_bottom_dialog_title)
		mSubTitleTextView = findViewById(R.id.rating_bottom_dialog_sub_title)
		mTopDialogTextView = findViewById(R.id.rating_bottom_dialog_text_top)
		mMiddleDialogTextView = findViewById(R.id.rating_bottom_dialog_text_middle)
		mBottomDialogTextView = findViewById(R.id.rating_bottom_dialog_text_bottom)
		mImageView = findViewById(R.id.rating_bottom_dialog_image)

		// This call must stay after the lookups above, because the init helpers read these fields.
		initView(moduleRate)
	}

	private fun initView(moduleRate: String) {
		initImageView()
		initTitles()
		initDialogTexts(moduleRate)
		initButtons()
	}

	/**
	 * Only one of the two middle layouts is ever visible. An empty moduleRate shows the no-rating
	 * layout with two fixed strings. Any other value shows the rating layout with three strings,
	 * where the middle one is prefixed by the rate. For example, "4.5" gives "4.5" followed by the
	 * text of part_2.
	 */
	private fun initDialogTexts(moduleRate: String) {
		if (moduleRate.isEmpty()) {
			mMiddleLayout.visibility = View.GONE
			mMiddleLayoutNoRating.visibility = View.VISIBLE
			mDialogTopNoRatingTextView.text =
				getString(R.string.dialog_request_rating_message_no_rating_part_1)
			mDialogBottomNoRatingTextView.text =
				getString(R.string.dialog_request_rating_message_no_rating_part_2)
		} else {
			mMiddleLayout.visibility = View.VISIBLE
			mMiddleLayoutNoRating.visibility = View.GONE
			mTopDialogTextView.text =
				getString(R.string.dialog_request_rating_message_rating_part_1)
			mMiddleDialogTextView.text =
				moduleRate + getString(R.string.dialog_request_rating_message_rating_part_2)
			mBottomDialogTextView.text =
				getString(R.string.dialog_request_rating_message_rating_part_3)
		}
	}

	private fun initTitles() {
		mTitleTextView.text = getString(R.string.dialog_request_rating_title)
		mSubTitleTextView.text = getString(R.string.dialog_request_rating_sub_title)
	}

	private fun initImageView() {
	}

	private fun initButtons() {
		mPositiveButton.text = getString(R.string.dialog_request_rating_button_ok)
		mNegativeButton.text = getString(R.string.dialog_request_rating_button_no)

		// Each click notifies every registered listener, in the order the listeners collection
		// yields them; with no listeners, a click does nothing.
		mPositiveButton.setOnClickListener {
			for (listener in listeners) {
				listener.onOkClicked()
			}
		}

		mNegativeButton.setOnClickListener {
			for (listener in listeners) {
				listener.onCancelClicked()
			}
		}
	}
}
