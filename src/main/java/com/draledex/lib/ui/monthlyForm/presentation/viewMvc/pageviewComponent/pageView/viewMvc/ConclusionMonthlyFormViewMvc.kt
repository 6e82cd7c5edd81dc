/*
 * Shows the closing page of the monthly form, with a done button and an FAQ text that starts
 * invisible. The FAQ text can be set as a plain String or as a Spanned, which keeps any styling
 * spans. Clicks on the button are forwarded to listeners as onCloseClicked, and clicks on the FAQ
 * text as onFAQClicked, once registerToObservables has run.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.text.Spanned
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ConclusionPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.extensions.invisible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class ConclusionMonthlyFormViewMvc(inflater: LayoutInflater, container: ViewGroup?) :
	BaseObservableViewMvc<ConclusionPageEvents>(), PageViewMvc<ConclusionPageEvents> {

	private val containerView by lazy { rootView }

	/**
	 * Hides the FAQ text at start. Neither setFAQText overload changes its visibility, so setting
	 * the text alone does not show it.
	 */
	init {
		rootView = inflater.inflate(R.layout.monthlyform_conclusion, container, false)

		containerView.findViewById<TextView>(R.id.mf_faq_textview).invisible()
	}

	fun setFAQText(text: Spanned) {
		containerView.findViewById<TextView>(R.id.mf_faq_textview).text = text
	}

	fun setFAQText(text: String) {
		containerView.findViewById<TextView>(R.id.mf_faq_textview).text = text
	}

	override fun registerToObservables() {
		super.registerToObservables()
		containerView.findViewById<Button>(R.id.mf_done_button).setOnClickListener {
			for (action in listeners) {
				action.onCloseClicked()
			}
		}

		containerView.findViewById<TextView>(R.id.mf_faq_textview).setOnClickListener {
			for (action in listeners) {
				action.onFAQClicked()
			}
		}
	}

	override fun unregisterFromObservables() {
		super.unregisterFromObservables()
		containerView.findViewById<Button>(R.id.mf_done_button).setOnClickListener(null)
	}

	fun initialize() {

	}

	fun destroy() {

	}

	fun release() {

	}
}
