/*
 * Declares position queries over pager items, so callers can ask where a page index stands without
 * working from the item count themselves.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter

interface MonthlyFormViewPagerAdapterHelper {
    fun getItemCount() : Int
    fun isLastItem(position : Int) : Boolean
    fun hasNextItem(position : Int) : Boolean
    fun isLastQuestionItem(position: Int) : Boolean
    fun isFirstQuestionItem(position: Int) : Boolean
    fun hasPreviousItem(position: Int) : Boolean
    fun isFirstItem(position: Int) : Boolean
}
