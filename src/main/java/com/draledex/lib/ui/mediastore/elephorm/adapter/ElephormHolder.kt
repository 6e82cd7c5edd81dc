/*
 * Wraps an item view-MVC so RecyclerView holds its root view; HolderType selects which item layout
 * gets built.
 */
package com.draledex.lib.ui.mediastore.elephorm.adapter

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc

class ElephormHolder<ViewMvcType : ItemViewMvc>(val mViewMvc: ViewMvcType) : RecyclerView.ViewHolder(mViewMvc.rootView) {

    enum class HolderType{
        LIST,
        GRID,
        CARD
    }
}
