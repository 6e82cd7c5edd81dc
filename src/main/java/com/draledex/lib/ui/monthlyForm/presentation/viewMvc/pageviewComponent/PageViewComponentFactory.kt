/*
 * Picks the page view component subclass that matches the concrete type of the rules object it was
 * built with, and passes the inflater, parent, adapter and page definitions through unchanged.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent

import android.view.LayoutInflater
import android.view.ViewGroup
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesV1
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesV2
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.component.MonthlyFormPageViewComponentV1
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.component.MonthlyFormPageViewComponentV2

/**
 * This object dispatch the good pageview component
 */

class PageViewComponentFactory constructor(
    private val monthlyFormRules : MonthlyFormRules,
    private val monthlyFormPage: MonthlyFormPage
) {
    fun get(inflater: LayoutInflater, parent: ViewGroup?, adapter: MonthlyFormViewPagerAdapter) : BaseMonthlyFormPageViewComponent {
        // The check is on the runtime type, so a MonthlyFormRules that is neither V1 nor V2
        // reaches the else branch and throws a RuntimeException instead of returning a component.
        return when(monthlyFormRules) {
            is MonthlyFormRulesV1 -> {
                MonthlyFormPageViewComponentV1(inflater, parent, adapter, monthlyFormPage)
            }
            is MonthlyFormRulesV2 -> {
                MonthlyFormPageViewComponentV2(inflater = inflater, parent = parent, adapter = adapter, monthlyFormPage)
            }else -> {
                throw RuntimeException("PageViewComponentFactory - get() : Unknown MonthlyFormRules version class type")
            }
        }
    }
}
