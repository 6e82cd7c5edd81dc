/*
 * Contract for list views that bind data, track selection and scroll position, and take layout
 * settings from the view config.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface ElephormViewMvc<DataType, ListenerType : ElephormViewMvc.Listener> : ObservableViewMvc<ListenerType> {
    fun bindData(data: List<DataType>)
    fun selectItem(itemPosition: Int)
    fun unSelectCurrentItem()
    fun reset()
    fun setViewConfig(viewConfig: ElephormHelper.ElephormViewConfig)

    fun getScrollPosition() : Int
    fun setScrollPosition(position : Int)

    fun destroy()

    /**
     * Every listener must also handle a swipe-right event.
     */
    interface Listener {
        fun onUserSwipeRight()
    }
}
