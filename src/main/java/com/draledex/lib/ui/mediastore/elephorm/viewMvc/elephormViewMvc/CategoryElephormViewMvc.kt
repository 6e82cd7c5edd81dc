/*
 * Shows string categories, starting with LIST holders and changing holder type, orientation and
 * span count as the view config asks. Each click from the adapter goes to every registered
 * listener.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CategoryElephormViewMvc(inflater: LayoutInflater, parent: ViewGroup?)
    : BaseElephormViewMvc<String, CategoryElephormViewMvc.Listener>(inflater, parent) {

    /**
     * This is declared before init, so it already holds a value when initRecyclerView hands it to
     * the adapter.
     */
    override var mOnItemClickListener: ItemViewMvc.Listener = object : ItemViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            // The orientation is read at click time for each listener, so rotating the device
            // changes the delivery on the next click.
            for (listener in listeners) {
                // in portrait, listeners are notified on the UI thread after a short delay
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Each listener gets its own background task and 50 ms sleep, so with two
                    // listeners two separate delayed calls run.
                    doAsync {
                        Thread.sleep(50)
                        uiThread { listener.onItemClicked(position) }
                    }
                } else listener.onItemClicked(position)
            }
        }
    }

    interface Listener : ElephormViewMvc.Listener {
        fun onItemClicked(position : Int)
    }

    init {
        initRecyclerView(ElephormHolder.HolderType.LIST)
    }

    override fun setItemViewType(itemViewType: ElephormHelper.ItemViewType) {
        // Only CARD gives GRID holders; every other item type falls back to LIST.
        if (itemViewType == ElephormHelper.ItemViewType.CARD) mAdapter.setItemType(ElephormHolder.HolderType.GRID)
        else mAdapter.setItemType(ElephormHolder.HolderType.LIST)
    }

    override fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType) {
        val layoutManager = mRecyclerView.layoutManager ?: return
        // Any value other than HORIZONTAL, including VERTICAL, gives vertical scrolling.
        if (orientationViewType == ElephormHelper.OrientationViewType.HORIZONTAL) (layoutManager as GridLayoutManager).orientation = RecyclerView.HORIZONTAL
        else (layoutManager as GridLayoutManager).orientation = RecyclerView.VERTICAL
    }

    override fun setSpanCount(spanCount: Int) {
        // The span count is passed to the grid as given, with no check.
        val layoutManager = mRecyclerView.layoutManager ?: return
        (layoutManager as GridLayoutManager).spanCount = spanCount
    }

}
