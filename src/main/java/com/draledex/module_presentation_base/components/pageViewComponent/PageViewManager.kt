package com.draledex.module_presentation_base.components.pageViewComponent

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Holds the presenters of the pages shown by a pager adapter, one per page type.
 */
interface PageViewManager<DataType, ListenerType : PageEvents> {

    fun initPageView(pageTypeId: Int, layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<out PageEvents>

    fun bindData(data: DataType, pageTypeId: Int)

    fun getCount(): Int

    fun onPageAttachedToWindow(pageTypeId: Int, dataObject: Any?)

    fun onPageDetachedFromWindow(pageTypeId: Int)

    fun onRemovedPage(pageTypeId: Int)

    fun onDestroy()

    /**
     * The listener every page reports to; null leaves the pages without one.
     */
    fun setListener(listener: ListenerType?)
}
