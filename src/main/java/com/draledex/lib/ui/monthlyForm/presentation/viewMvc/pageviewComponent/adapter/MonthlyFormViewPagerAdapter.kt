/*
 * Binds the generic pager adapter to monthly form pages, whose data is a MutableLiveData of Data
 * wrapping a UserMonthlyForm and whose events are MonthlyFormPageEvents, and joins it to the
 * position queries of MonthlyFormViewPagerAdapterHelper.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter

import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManager
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter
import com.draledex.module_presentation_base.livedata.Data

/**
 * Left abstract, so a subclass must supply the helper's position checks before the adapter can be
 * built.
 */
abstract class MonthlyFormViewPagerAdapter(
    layoutInflater : LayoutInflater,
    pageManager: PageViewManager<MutableLiveData<Data<UserMonthlyForm>>,MonthlyFormPageEvents>
) : ViewPagerAdapter<MutableLiveData<Data<UserMonthlyForm>>,MonthlyFormPageEvents>(layoutInflater,pageManager), MonthlyFormViewPagerAdapterHelper {
}
