/*
 * Inflates the monthly form intro layout and forwards taps on its start and data-protection
 * buttons to every registered IntroPageEvents listener. Each view is looked up by id on the
 * inflated root whenever it is needed. Callers run initialize to make the start button clickable
 * and show the rating bar only in portrait, then registerToObservables to attach the click
 * handlers. unregisterFromObservables detaches them. The start button turns itself off on its
 * first tap, so it stays unclickable until initialize runs again.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.content.res.Configuration
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView

import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.IntroPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.extensions.invisible
import com.draledex.module_presentation_base.extensions.visible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class IntroMonthlyFormViewMvc(
    inflater: LayoutInflater, container: ViewGroup?
) : BaseObservableViewMvc<IntroPageEvents>(),
    PageViewMvc<IntroPageEvents> {

    /**
     * Resolved on first use, which comes after the init block has called setRootView.
     */
    private val containerView: View by lazy { rootView }

    init {
        // With attachToRoot false, container only supplies layout params; the inflated view is not
        // added to it here.
        val rootView = inflater.inflate(R.layout.monthlyform_intro, container, false)
        setRootView(rootView)
    }

    fun initialize() {
        initStartButton()
        initViewsDependingOnOrientation()
    }

    fun setSubtitleText(text: Spanned) {
        containerView.findViewById<TextView>(R.id.mf_subtitle_textView).text = text
    }

    private fun initStartButton() {
        containerView.findViewById<Button>(R.id.mf_start).isClickable = true
    }

    private fun initViewsDependingOnOrientation() {
        /*Настраиваем отображение рейтинга в разных ориентациях*/
        val config = context.resources.configuration
        // Every orientation other than portrait, including landscape and undefined, hides the
        // rating bar.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerView.findViewById<RatingBar>(R.id.mf_into_ratingBar).visible()
        } else {
            containerView.findViewById<RatingBar>(R.id.mf_into_ratingBar).invisible()
        }

    }

    override fun registerToObservables() {
        super.registerToObservables()
        containerView.findViewById<Button>(R.id.mf_start).setOnClickListener {
            // Turned off before notifying, so later taps are ignored until initStartButton makes
            // the button clickable again.
            containerView.findViewById<Button>(R.id.mf_start).isClickable = false
            for (listener in listeners) {
                listener.onStartClicked()
            }
        }

        containerView.findViewById<Button>(R.id.data_protection_button).setOnClickListener {
            for (listener in listeners) {
                listener.onDataProtectionClicked()
            }
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        containerView.findViewById<Button>(R.id.mf_start).setOnClickListener(null)
        containerView.findViewById<Button>(R.id.data_protection_button).setOnClickListener(null)
    }

    /**
     * destroy and release do nothing in this view.
     */
    fun destroy() {}
    fun release() {}
}
