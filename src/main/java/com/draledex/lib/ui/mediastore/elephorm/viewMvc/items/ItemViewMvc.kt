/*
 * Contract for item views: bind an item with its position, toggle selection, and report clicks to
 * a Listener.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface ItemViewMvc : ObservableViewMvc<ItemViewMvc.Listener> {

  fun bindData(item: Any, position: Int)
  fun selectView(select: Boolean)

  fun interface Listener {
    fun onItemClicked(position: Int)
  }
}
