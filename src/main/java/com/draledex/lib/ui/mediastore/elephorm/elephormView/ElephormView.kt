/*
 * Shared contract for the Elephorm screens. It is generic over a listener type, so each screen
 * adds its own click callback to the common swipe-back event.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

import android.view.View

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper

interface ElephormView<ListenerType : ElephormView.Listener> {

    fun setListener(listener: ListenerType)

    fun selectItem(itemId: String)

    fun unSelectCurrentItem()

    fun reset()

    val rootView: View?

    fun setViewConfiguration(viewConfig: ElephormHelper.ElephormViewConfig)
    fun getViewConfiguration(): ElephormHelper.ElephormViewConfig

    interface Listener {

        fun onUserSwipedBack()
    }
}
