/*
 * Implements the rating page over the monthlyform_question_rating layout, writing presenter values
 * into its text views and rating bar. The bar is set to whole-star steps at construction, and
 * ratings reach listeners as Int. Two handlers feed the listeners. The rating-change callback
 * reports only user-made changes. The touch handler reports the current rating on every move event
 * while the bar is pressed, so one drag can deliver the same value many times. Both handlers are
 * attached in registerToObservables and removed in unregisterFromObservables.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import com.draledex.module_presentation_base.extensions.visibleOrInvisible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class RatingMonthlyFormViewMvcImpl(
    inflater: LayoutInflater,
    container: ViewGroup?
) : BaseObservableViewMvc<RatingMonthlyFormViewMvc.Listener>(), RatingMonthlyFormViewMvc {

    private val containerView by lazy { rootView }

    init {
        val rootView = inflater.inflate(R.layout.monthlyform_question_rating, container, false)
        setRootView(rootView)
        setUpRatingBar()
    }

    override fun setTitle(title: String) {
        containerView.findViewById<TextView>(R.id.mf_comment_coaching_title_tv).text = title
    }

    override fun setSubtitle(subtitle: String) {
        containerView.findViewById<TextView>(R.id.mf_details).text = subtitle
    }


    override fun setRateValue(value: Int) {
        // Negative values such as -1 show as 0 stars; other values pass through unchanged as
        // floats.
        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).rating =
            if (value < 0) 0.toFloat() else value.toFloat()
    }

    override fun setRateTextLevel(level: String) {
        containerView.findViewById<TextView>(R.id.mf_rating_level).text = level
    }

    override fun setHelperText(text: String) {
        containerView.findViewById<TextView>(R.id.mf_helper).text = text
    }

    override fun setHelperVisibility(show: Boolean, animate: Boolean) {
        containerView.findViewById<TextView>(R.id.mf_helper).visibleOrInvisible(show, animate)
    }

    override fun setRateTextLevelVisibility(show: Boolean, animate: Boolean) {
        containerView.findViewById<TextView>(R.id.mf_rating_level).visibleOrInvisible(show, animate)
    }

    /**
     * Nothing to set up; the rating bar is configured in init.
     */
    override fun initialize() {
    }

    override fun registerToObservables() {
        super.registerToObservables()
        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) {
                for (listener in listeners) {
                    listener.onRatingValueChanged(rating.toInt())
                }
            }
        }

        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).setOnTouchListener { view, event ->
            for (listener in listeners) {
                // The touch listener runs before the bar handles the event, so the rating read
                // here can lag one move behind the finger.
                if (event.action == MotionEvent.ACTION_MOVE && view.isPressed) {
                    listener.onRatingValueChanged(
                        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).rating.toInt()
                    )
                }
            }
            // Returning false lets the RatingBar still consume the touch and update its stars.
            false
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).setOnRatingBarChangeListener(null)
        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).setOnTouchListener(null)
    }

    override fun destroy() {
    }

    override fun release() {
    }


    private fun setUpRatingBar() {
        // Whole-star steps make the rating a whole number, so toInt in the handlers drops no
        // fraction.
        containerView.findViewById<RatingBar>(R.id.mf_ratingBar).stepSize = 1f
    }

}
