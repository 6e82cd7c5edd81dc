/*
 * Answers the helper's position queries from getItemCount alone, with zero-based positions: index
 * 0 is the first item, index 1 the first question, the second-to-last index the last question and
 * the last index the last item.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter

import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManager
import com.draledex.module_presentation_base.livedata.Data

class MonthlyFormViewPagerAdapterImpl(
    layoutInflater : LayoutInflater,
    pageManager
    : PageViewManager<MutableLiveData<Data<UserMonthlyForm>>,MonthlyFormPageEvents>
) : MonthlyFormViewPagerAdapter(layoutInflater, pageManager) {
    override fun isLastItem(position: Int) = getItemCount() - 1 == position
    override fun hasNextItem(position: Int) = getItemCount() > position
    /**
     * With 7 items, position 5 is the last question and position 6 the last item.
     */
    override fun isLastQuestionItem(position: Int) = getItemCount() - 2 == position
    override fun hasPreviousItem(position: Int) = position > 0
    override fun isFirstItem(position: Int) = position == 0
    override fun isFirstQuestionItem(position: Int) = position == 1
}
