/*
 * Gives item views a shared click path: subclasses call notifyItemClicked, which passes the
 * position to each registered listener.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

abstract class BaseItemViewMvc : BaseObservableViewMvc<ItemViewMvc.Listener>(), ItemViewMvc {
    protected fun notifyItemClicked(mPosition: Int) {
        for (listener in listeners) {
            listener.onItemClicked(mPosition)
        }
    }
}
