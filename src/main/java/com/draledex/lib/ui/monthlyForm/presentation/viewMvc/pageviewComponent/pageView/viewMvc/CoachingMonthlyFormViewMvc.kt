/*
 * Builds and drives the coaching question page of a monthly form: a yes/no radio group that asks
 * whether the coach should make contact, with a list of contact-reason check boxes under it that
 * are built at run time. Callers fill the page through setCoachingTitle, setReasonsTitle,
 * addReason and checkReason. User changes reach listeners only between registerToObservables and
 * unregisterFromObservables. A radio change toggles the reasons block and is forwarded as
 * onContactCoachEnabled with true, false or null. Check box changes come back from the
 * CheckBoxGroup as a list and are forwarded as onCoachReasonsChanged.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormCoachContactReason
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.CoachingPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.extensions.invisible
import com.draledex.module_presentation_base.extensions.visibleOrGone
import com.draledex.module_presentation_base.helpers.CheckBoxGroup
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class CoachingMonthlyFormViewMvc(inflater: LayoutInflater, container: ViewGroup?) :
	BaseObservableViewMvc<CoachingPageEvents>(), PageViewMvc<CoachingPageEvents>,
	CheckBoxGroup.CheckedChangeListener<MonthlyFormCoachContactReason>, RadioGroup.OnCheckedChangeListener {

	companion object {
		/**
		 * RadioGroup uses -1 to mean no selection: check(-1) clears the group, and
		 * onCheckedChanged reports -1 once the group is empty, which this class maps to a null
		 * answer.
		 */
		private const val RADIO_GROUP_NULL_CHECK_ID = -1
	}

	/**
	 * Lazy, so rootView is read only on first use, after init has assigned the inflated layout to
	 * it.
	 */
	private val containerView by lazy { rootView }
	/**
	 * Maps each created check box to its reason and reports the checked reasons back through
	 * onCheckedChange.
	 */
	private val checkBoxGroup = CheckBoxGroup<MonthlyFormCoachContactReason>(HashMap())

	/**
	 * Starts from a blank state: the reasons block is hidden, no radio answer is selected and
	 * there are no reason boxes. No events fire here, because listeners are attached only in
	 * registerToObservables.
	 */
	init {
		rootView = inflater.inflate(R.layout.monthlyform_question_coach, container, false)

		containerView.findViewById<ConstraintLayout>(R.id.mf_contact_reasons_layout).invisible()
		containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup).check(RADIO_GROUP_NULL_CHECK_ID)
		containerView.findViewById<LinearLayout>(R.id.mf_contact_reasons_checkbox_layout).removeAllViews()
		checkBoxGroup.removeAllCheckBoxes()
	}

	fun setCoachingTitle(title: String) {
		containerView.findViewById<TextView>(R.id.mf_comment_coaching_title_tv).text = title
	}

	fun setReasonsTitle(title: String) {
		containerView.findViewById<TextView>(R.id.mf_comment_reasons_title_tv).text = title
	}

	/**
	 * Each call creates one full-width check box, tints it, appends it to the reasons layout and
	 * registers it unchecked in the group. The box is kept in both places so that destroy can
	 * clear both.
	 */
	fun addReason(type: MonthlyFormCoachContactReason, title: String) {
		val checkBox = CheckBox(containerView.context)
		checkBox.text = title
		checkBox.layoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		)
		colorCheckBox(checkBox)
		containerView.findViewById<LinearLayout>(R.id.mf_contact_reasons_checkbox_layout).addView(checkBox)
		checkBoxGroup.put(checkBox, type, false)
	}

	fun checkReason(type: MonthlyFormCoachContactReason, isChecked: Boolean) {
		checkBoxGroup.setCheckBox(type, isChecked)
	}

	fun uncheckAllReasons() {
		checkBoxGroup.uncheckAll(true)
	}

	/**
	 * Clears the group before applying the answer: true selects yes, false selects no, and null
	 * leaves the group cleared. While registered, each selection change reaches onCheckedChanged,
	 * so listeners hear the new answer just as if the user had tapped it.
	 */
	fun checkCoaching(enable: Boolean?) {
		containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup).clearCheck()
		when (enable) {
			true -> {
				containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup).check(
					containerView.findViewById<RadioButton>(R.id.mf_contact_by_Coach_yes_radioButton).id
				)
			}
			false -> {
				containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup).check(
					containerView.findViewById<RadioButton>(R.id.mf_contact_by_Coach_no_radioButton).id
				)
			}
			null -> {
				containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup)
					.check(RADIO_GROUP_NULL_CHECK_ID)
			}
		}
	}

	/**
	 * Empties the group's bookkeeping first and then removes the check box views from the reasons
	 * layout.
	 */
	fun destroy() {
		checkBoxGroup.removeAllCheckBoxes()
		containerView.findViewById<LinearLayout>(R.id.mf_contact_reasons_checkbox_layout).removeAllViews()
	}

	private fun colorCheckBox(checkBox: CheckBox) {
		// buttonDrawable can only be read from API 23 on, so older devices keep the default box
		// colour. The !! throws if the box has no button drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val buttonDrawable = checkBox.buttonDrawable
			DrawableCompat.setTint(
				DrawableCompat.wrap(buttonDrawable!!),
				context.resources.getColor(R.color.monthlyform_green_color)
			)
		}
	}

	/**
	 * Both the radio group and the check box group call back into this instance, and only while
	 * registered.
	 */
	override fun registerToObservables() {
		super.registerToObservables()
		containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup).setOnCheckedChangeListener(this)
		checkBoxGroup.setListener(this)
	}

	override fun unregisterFromObservables() {
		super.unregisterFromObservables()
		containerView.findViewById<RadioGroup>(R.id.mf_contact_by_coach_radioGroup).setOnCheckedChangeListener(null)
		checkBoxGroup.setListener(null)
	}

	fun initialize() {}

	fun release() {}

	/**
	 * Forwards the list of reasons handed over by the CheckBoxGroup to every listener unchanged.
	 */
	override fun onCheckedChange(values: ArrayList<MonthlyFormCoachContactReason>) {
		for (action in listeners) {
			action.onCoachReasonsChanged(values)
		}
	}

	/**
	 * Maps the selected id to an answer: -1 hides the reasons block and reports null, no hides it
	 * and reports false, and yes shows it and reports true. Any other id is ignored.
	 */
	override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
		if (checkedId == RADIO_GROUP_NULL_CHECK_ID) {
			containerView.findViewById<ConstraintLayout>(R.id.mf_contact_reasons_layout).visibleOrGone(false, false)

			for (action in listeners) {
				action.onContactCoachEnabled(null)
			}
		} else if (checkedId == containerView.findViewById<RadioButton>(R.id.mf_contact_by_Coach_no_radioButton).id) {
			containerView.findViewById<ConstraintLayout>(R.id.mf_contact_reasons_layout).visibleOrGone(false, true)

			for (action in listeners) {
				action.onContactCoachEnabled(false)
			}
		} else if (checkedId == containerView.findViewById<RadioButton>(R.id.mf_contact_by_Coach_yes_radioButton).id) {
			containerView.findViewById<ConstraintLayout>(R.id.mf_contact_reasons_layout).visibleOrGone(true, true)

			for (action in listeners) {
				action.onContactCoachEnabled(true)
			}
		}
	}

}
